package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.bonuses.BonusReport

/** One page of the client's bonus history. */
class ClientBonusesResponse : BaseResponse<List<BonusReport>>()
