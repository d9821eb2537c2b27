package com.miterex.androvpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradaza.caketube.ApiException;
import com.bradaza.caketube.ResponseCallback;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The backend stand-in on the app's configured port, and waiting for answers on the main looper. */
public class TestSupport {

    public static void startBackend() throws IOException {
        try {
            backend.Backend.start(backend.Backend.DEFAULT_PORT);
        } catch (BindException alreadyRunning) {
            // started by an earlier test class, or by the README's command
        }
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** What an SDK request answered. */
    public static class Outcome<T> {
        public T value;
        public ApiException error;
        boolean done;
    }

    /** Makes an SDK request and waits for its answer. */
    public static <T> Outcome<T> call(Consumer<ResponseCallback<T>> request) {
        Outcome<T> outcome = new Outcome<>();
        request.accept(new ResponseCallback<T>() {
            @Override
            public void success(T response) {
                outcome.value = response;
                outcome.done = true;
            }

            @Override
            public void failure(ApiException error) {
                outcome.error = error;
                outcome.done = true;
            }
        });
        await(() -> outcome.done);
        return outcome;
    }
}
