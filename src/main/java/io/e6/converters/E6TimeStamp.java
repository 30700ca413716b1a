/*
 * A java.sql.Timestamp that also stores a zone offset and prints its instant as wall-clock time in
 * that offset, as "yyyy-MM-dd HH:mm:ss" plus a trimmed fraction; constructors without an offset
 * use UTC.
 */
package io.e6.converters;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

public class E6TimeStamp extends Timestamp
{
	private static final DateTimeFormatter SQL_DATE_TIME =
				new DateTimeFormatterBuilder().parseCaseInsensitive().append(DateTimeFormatter.ISO_LOCAL_DATE)
						.appendLiteral(' ').appendPattern("HH:mm:ss")
						.appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).toFormatter();

	private final ZoneOffset m_zoneOffset;

	public E6TimeStamp(long epochMillis)
	{
		this(epochMillis, ZoneOffset.UTC);
	}

	public E6TimeStamp(long epochMillis, long nanos, ZoneOffset zoneOffset)
	{
		super(epochMillis);
		// Replaces the fraction derived from the millis; after the int cast, nanos must lie within
		// 0..999999999 or setNanos throws.
		super.setNanos((int) nanos);
		m_zoneOffset = zoneOffset;
	}

	public E6TimeStamp(long epochMillis, long nanos)
	{
		this(epochMillis, nanos, ZoneOffset.UTC);
	}

	public E6TimeStamp(long epochMillis, ZoneOffset zoneOffset)
	{
		// floorMod keeps the fraction non-negative before 1970: -1 ms gives 999 ms, i.e.
		// 999,000,000 nanos.
		this(epochMillis, Math.floorMod(epochMillis, 1000) * 1_000_000L, zoneOffset);
	}

	@Override
	public String toString()
	{
		// Example: 1500 ms in UTC gives second 1 and 500,000,000 nanos, printed as 1970-01-01
		// 00:00:01.5; zero nanos prints .0.
		LocalDateTime localDateTime = LocalDateTime.ofEpochSecond(Math.floorDiv(getTime(), 1000), getNanos(), m_zoneOffset);
		return localDateTime.format(SQL_DATE_TIME);
	}
}
