package org.galsavik.meet.network.di.qualifier

import javax.inject.Qualifier

/** The backend's Retrofit (NetworkUtility.getRetrofit()). */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Default
