/*
 * Declares suspending network calls. fetch lets a caller configure a RequestBuilder through a
 * lambda and resumes with a Response. download writes to a destination file, optionally resumes,
 * and can report progress as two Long values. Failures surface as HttpException. Defaults holds
 * the bridge that fills in omitted arguments for download.
 */
package com.torbedor.app.net.api;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Fetcher {
    @NotNull
    public static final String PATH = "/main/net/fetcher";
    @NotNull
    public static final Companion COMPANION = Companion.INSTANCE;

    @Nullable
    public Object fetch(@NotNull Function1<? super RequestBuilder, Unit> builderAction, @NotNull Continuation<? super Response> $completion) throws HttpException;

    @Nullable
    public Object download(@NotNull File dstFile, boolean resume, @Nullable Function2<? super Long, ? super Long, Unit> onProgress, @NotNull Function1<? super RequestBuilder, Unit> builderAction, @NotNull Continuation<? super File> $completion) throws HttpException;

    public static final class Companion {
        @NotNull
        public static final String PATH = "/main/net/fetcher";
        static final Companion INSTANCE = new Companion();

        private Companion() {}
    }

    public final class Defaults {
        /**
         * Fills in optional arguments: when bit 2 of mask is set, resume is forced to true before
         * the call is delegated to the instance method. For example, mask 2 with resume false
         * still downloads with resume true. A non-null thiz marks a super call and throws instead.
         */
        public static Object download(Fetcher $this, File dstFile, boolean resume, Function2 onProgress, Function1 builderAction, Continuation $completion, int mask, Object thiz) throws HttpException {
            if (thiz != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: download");
            } else {
                if ((mask & 2) != 0) {
                    resume = true;
                }

                return $this.download(dstFile, resume, onProgress, builderAction, $completion);
            }
        }
    }
}
