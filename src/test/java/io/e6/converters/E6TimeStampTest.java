package io.e6.converters;

import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class E6TimeStampTest {

  @Test
  void printsTheInstantInItsZoneWithItsNanos() {
    assertEquals("2024-01-01 05:30:00.0", new E6TimeStamp(1704067200000L, ZoneOffset.ofHoursMinutes(5, 30)).toString());
    assertEquals("1970-01-01 00:00:01.000000123", new E6TimeStamp(1000L, 123).toString());
    assertEquals("1969-12-31 23:59:58.5", new E6TimeStamp(-1500L, 500_000_000).toString());
    assertEquals("1969-12-31 18:59:58.25", new E6TimeStamp(-1750L, 250_000_000, ZoneOffset.ofHours(-5)).toString());
    assertEquals("1969-12-31 23:59:58.5", new E6TimeStamp(-1500L).toString());
    assertEquals("1970-01-01 05:30:01.25", new E6TimeStamp(1250L, ZoneOffset.ofHoursMinutes(5, 30)).toString());
  }
}
