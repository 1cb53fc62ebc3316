package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.vacancies.Vacancy

/** Open vacancies of the chain. */
class VacanciesResponse : BaseResponse<List<Vacancy>>()
