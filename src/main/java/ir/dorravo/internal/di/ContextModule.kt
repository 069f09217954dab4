/*
 * Dagger module that holds the injected Context as a readable property.
 */
package ir.dorravo.internal.di

import android.content.Context

import dagger.Module

import javax.inject.Inject

@Module
class ContextModule @Inject constructor(
    val context: Context
)
