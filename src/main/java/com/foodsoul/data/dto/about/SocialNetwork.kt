package com.foodsoul.data.dto.about

import java.io.Serializable

/**
 * Links to the chain's pages in social networks; null where it has none.
 * Read from and written to JSON by SocialNetworkSerializer.
 */
data class SocialNetwork(
    val vk: String? = null,
    val fb: String? = null,
    val instagram: String? = null,
    val ok: String? = null,
) : Serializable
