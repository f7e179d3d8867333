/*
 * Provides an open RxJava Observer that ignores subscription, items and completion, and only
 * prints the stack trace of errors.
 */
package com.dorvitec.business.func.firebase.push

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class EmptyObserverImpl<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: T & Any) {}
    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {}
}
