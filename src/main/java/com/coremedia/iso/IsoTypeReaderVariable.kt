/*
 * Wraps Kotlin coroutine intrinsics in top-level functions and reads an unsigned integer of a
 * given byte width from a ByteBuffer. It also routes an uncaught coroutine exception through the
 * platform exception handlers and then through the current thread's handler. JvmName fixes the
 * name of the Java class these functions compile into.
 */
@file:JvmName("IsoTypeReaderVariable")
// the coroutine exception handling below uses internal kotlinx.coroutines declarations
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.coremedia.iso

import java.nio.ByteBuffer

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.internal.DiagnosticCoroutineContextException
import kotlinx.coroutines.internal.platformExceptionHandlers

/**
 * The returned continuation has not started yet; resuming it with Unit runs function, and its
 * result or exception goes to completion.
 */
fun createCoroutineUnintercepted(function: suspend () -> Any?, completion: Continuation<Any?>): Continuation<Unit> =
    function.createCoroutineUnintercepted(completion)

fun handleUncaughtCoroutineException(context: CoroutineContext, e: Throwable) {
    for (handler in platformExceptionHandlers) {
        try {
            handler.handleException(context, e)
        } catch (e1: Throwable) {
            // If a handler rethrew e itself, it is reported as is, because adding e as suppressed
            // to itself would throw IllegalArgumentException.
            val e2 = if (e === e1) {
                e
            } else {
                RuntimeException("Exception while trying to handle coroutine exception", e1).apply { addSuppressed(e) }
            }
            val thread = Thread.currentThread()
            // A failing handler is reported here, and the loop then goes on to the next handler.
            thread.uncaughtExceptionHandler.uncaughtException(thread, e2)
        }
    }
    try {
        e.addSuppressed(DiagnosticCoroutineContextException(context))
    } catch (e1: Throwable) {
        // the diagnostic context is optional
    }
    val thread = Thread.currentThread()
    thread.uncaughtExceptionHandler.uncaughtException(thread, e)
}

fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> =
    continuation.intercepted()

/**
 * Consumes exactly iSize bytes from bb's position. For example, iSize 3 goes to readUInt24, while
 * widths such as 0, 5 or 7 throw.
 */
fun read(bb: ByteBuffer, iSize: Int): Long {
    when (iSize) {
        1 -> return IsoTypeReader.byte2int(bb.get()).toLong()
        2 -> return IsoTypeReader.readUInt16(bb).toLong()
        3 -> return IsoTypeReader.readUInt24(bb).toLong()
        4 -> return IsoTypeReader.readUInt32(bb)
        8 -> return IsoTypeReader.readUInt64(bb)
        else -> throw RuntimeException("I don't know how to read " + iSize.toString() + " bytes")
    }
}

fun createCoroutineUnintercepted(function: suspend Any?.() -> Any?, receiver: Any?, completion: Continuation<Any?>): Continuation<Unit> =
    function.createCoroutineUnintercepted(receiver, completion)
