package io.e6.schema;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * One result column: its name and type, and for temporal columns the zone offset and format the
 * server reported, or null when it reported none.
 */
public class FieldInfo {

  private final String m_sName;
  private final FieldType m_fieldType;
  private ZoneOffset m_zoneOffset;
  private DateTimeFormatter m_dateTimeFormatter;

  public FieldInfo(String sName, FieldType fieldType) {
    m_sName = sName;
    m_fieldType = fieldType;
  }

  public String getName() {
    return m_sName;
  }

  public FieldType getFieldType() {
    return m_fieldType;
  }

  public ZoneOffset getZoneOffset() {
    return m_zoneOffset;
  }

  public void setZoneOffset(ZoneOffset zoneOffset) {
    m_zoneOffset = zoneOffset;
  }

  public DateTimeFormatter getDateTimeFormatter() {
    return m_dateTimeFormatter;
  }

  public void setDateTimeFormatter(String sPattern) {
    m_dateTimeFormatter = DateTimeFormatter.ofPattern(sPattern);
  }
}
