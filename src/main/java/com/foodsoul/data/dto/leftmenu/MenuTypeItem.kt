package com.foodsoul.data.dto.leftmenu

/** Sections of the app reachable from the side or bottom menu. */
enum class MenuTypeItem {
    HEADER,
    MENU,
    BASKET,
    SALE,
    ORDER_HISTORY,
    PROFILE,
    REVIEWS,
    ABOUT,
    SOCIALS,
}
