/*
 * Creates the vacancy and favorite repositories, each over the RequestExecutor it is given.
 */
package di

import android.content.Context
import api.request.FavoriteItemsCommand
import app.network2.RequestExecutor
import favorites.FavoriteRepository
import favorites.FavoriteRepositoryImpl
import vacancies.VacancyRepository
import vacancies.VacancyRepositoryImpl

/**
 * Dependencies for repositories.
 */
class RepositoryModule {

    fun provideVacancyRepository(requestExecutor: RequestExecutor): VacancyRepository {
        return VacancyRepositoryImpl(requestExecutor)
    }

    /**
     * Also needs a Context and the FavoriteItemsCommand, both passed unchanged to
     * FavoriteRepositoryImpl.
     */
    fun provideFavoriteRepository(
        context: Context,
        requestExecutor: RequestExecutor,
        favoriteItems: FavoriteItemsCommand
    ): FavoriteRepository {
        return FavoriteRepositoryImpl(context, requestExecutor, favoriteItems)
    }
}
