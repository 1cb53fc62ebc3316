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

    fun provideVacancyRepository(foodSoulAsyncManager: RequestExecutor): VacancyRepository {
        return VacancyRepositoryImpl(foodSoulAsyncManager)
    }

    fun provideFavoriteRepository(
        context: Context,
        foodSoulAsyncManager: RequestExecutor,
        favoriteItems: FavoriteItemsCommand
    ): FavoriteRepository {
        return FavoriteRepositoryImpl(context, foodSoulAsyncManager, favoriteItems)
    }
}
