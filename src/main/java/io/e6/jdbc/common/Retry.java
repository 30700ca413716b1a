package io.e6.jdbc.common;

import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Runs a call again while it fails with an exception that the strategy accepts, sleeping a fixed
 * backoff between attempts, until it passes or the attempt or time bound is reached. The last
 * exception is then thrown as it is.
 */
public final class Retry {

  private Retry() {
  }

  public static void retry(Runnable runnable, Strategy strategy) {
    retry(() -> {
      runnable.run();
      return null;
    }, strategy);
  }

  public static <T> T retry(Supplier<T> supplier, Strategy strategy) {
    long lStartNanos = System.nanoTime();
    int nAttempts = 0;
    while (true) {
      try {
        nAttempts++;
        return supplier.get();
      } catch (Throwable t) {
        Duration elapsed = Duration.ofNanos(System.nanoTime() - lStartNanos);
        if (!strategy.m_retryOn.test(t) || nAttempts >= strategy.m_nMaxAttempts
            || elapsed.compareTo(strategy.m_maxDuration) >= 0) {
          throw sneakyThrow(t);
        }
        try {
          Thread.sleep(strategy.m_backoff.toMillis());
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw sneakyThrow(t);
        }
        strategy.m_onRetry.accept(
            new Context(nAttempts, t, Duration.ofNanos(System.nanoTime() - lStartNanos)));
      }
    }
  }

  /**
   * Throws any throwable, checked or not, without declaring it. The return type lets a caller
   * write "throw sneakyThrow(t)".
   */
  @SuppressWarnings("unchecked")
  public static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
    throw (E) t;
  }

  /**
   * What onRetry is told before each new attempt.
   */
  public static final class Context {

    private final int m_nAttempts;
    private final Throwable m_lastException;
    private final Duration m_elapsedTime;

    Context(int nAttempts, Throwable lastException, Duration elapsedTime) {
      m_nAttempts = nAttempts;
      m_lastException = lastException;
      m_elapsedTime = elapsedTime;
    }

    /**
     * The attempts made so far.
     */
    public int getAttempts() {
      return m_nAttempts;
    }

    public Throwable getLastException() {
      return m_lastException;
    }

    public Duration getElapsedTime() {
      return m_elapsedTime;
    }
  }

  /**
   * When and how often to retry. Unset bounds do not limit, and by default every exception is
   * retried with no backoff.
   */
  public static final class Strategy {

    private final int m_nMaxAttempts;
    private final Duration m_maxDuration;
    private final Duration m_backoff;
    private final Predicate<Throwable> m_retryOn;
    private final Consumer<Context> m_onRetry;

    private Strategy(Builder builder) {
      m_nMaxAttempts = builder.m_nMaxAttempts;
      m_maxDuration = builder.m_maxDuration;
      m_backoff = builder.m_backoff;
      m_retryOn = builder.m_retryOn;
      m_onRetry = builder.m_onRetry;
    }

    public static Builder builder() {
      return new Builder();
    }

    public Runnable wrap(Runnable runnable) {
      return () -> retry(runnable, this);
    }

    public <T> Supplier<T> wrap(Supplier<T> supplier) {
      return () -> retry(supplier, this);
    }

    public static final class Builder {

      private int m_nMaxAttempts = Integer.MAX_VALUE;
      private Duration m_maxDuration = Duration.ofNanos(Long.MAX_VALUE);
      private Duration m_backoff = Duration.ZERO;
      private Predicate<Throwable> m_retryOn = t -> true;
      private Consumer<Context> m_onRetry = context -> {
      };

      private Builder() {
      }

      public Builder maxAttempts(int nMaxAttempts) {
        m_nMaxAttempts = nMaxAttempts;
        return this;
      }

      public Builder maxDuration(Duration maxDuration) {
        m_maxDuration = maxDuration;
        return this;
      }

      public Builder fixedBackoff(Duration backoff) {
        m_backoff = backoff;
        return this;
      }

      public Builder retryOnExceptionIf(Predicate<Throwable> retryOn) {
        m_retryOn = retryOn;
        return this;
      }

      public Builder onRetry(Consumer<Context> onRetry) {
        m_onRetry = onRetry;
        return this;
      }

      public Strategy build() {
        return new Strategy(this);
      }
    }
  }
}
