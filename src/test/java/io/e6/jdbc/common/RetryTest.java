package io.e6.jdbc.common;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RetryTest {

  private static Retry.Strategy.Builder retryingIllegalState() {
    return Retry.Strategy.builder().fixedBackoff(Duration.ofMillis(1))
        .retryOnExceptionIf(t -> t instanceof IllegalStateException);
  }

  @Test
  void stopsAtTheAttemptBoundAndThrowsTheLastException() {
    AtomicInteger calls = new AtomicInteger();
    List<Integer> attemptsSeen = new ArrayList<>();
    Retry.Strategy strategy = retryingIllegalState().maxAttempts(3)
        .onRetry(context -> attemptsSeen.add(context.getAttempts())).build();
    IllegalStateException last = assertThrows(IllegalStateException.class,
        () -> strategy.wrap((Runnable) () -> {
          throw new IllegalStateException("call " + calls.incrementAndGet());
        }).run());
    assertEquals("call 3", last.getMessage());
    assertEquals(List.of(1, 2), attemptsSeen);
  }

  @Test
  void stopsAtTheTimeBound() {
    AtomicInteger calls = new AtomicInteger();
    Retry.Strategy strategy = retryingIllegalState().fixedBackoff(Duration.ofMillis(40))
        .maxDuration(Duration.ofMillis(100)).build();
    assertThrows(IllegalStateException.class, () -> Retry.retry(() -> {
      calls.incrementAndGet();
      throw new IllegalStateException();
    }, strategy));
    assertTrue(calls.get() >= 2 && calls.get() <= 4, "calls: " + calls.get());
  }

  @Test
  void retriesOnlyWhatThePredicateAcceptsAndReturnsTheResult() {
    AtomicInteger calls = new AtomicInteger();
    assertEquals("ok", Retry.retry(() -> {
      if (calls.incrementAndGet() < 3) {
        throw new IllegalStateException();
      }
      return "ok";
    }, retryingIllegalState().build()));

    calls.set(0);
    Exception checked = new Exception("not retried");
    assertSame(checked, assertThrows(Exception.class, () -> Retry.retry(() -> {
      calls.incrementAndGet();
      throw Retry.sneakyThrow(checked);
    }, retryingIllegalState().build())));
    assertEquals(1, calls.get());
  }
}
