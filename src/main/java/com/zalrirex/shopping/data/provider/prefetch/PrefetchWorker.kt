/*
 * WorkManager job, built through Hilt assisted injection, that runs the injected Prefetcher once
 * per execution.
 */
package com.zalrirex.shopping.data.provider.prefetch

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.coroutineScope
import prefetch.Prefetcher

@HiltWorker
class PrefetchWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val prefetcher: Prefetcher,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return coroutineScope {
            // Any exception from prefetch is discarded, so the work always reports success and
            // WorkManager never retries it.
            kotlin.runCatching {
                prefetcher.prefetch()
            }
            Result.success()
        }
    }
}
