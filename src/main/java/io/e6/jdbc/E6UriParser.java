package io.e6.jdbc;

import io.e6.jdbc.exception.InvalidUrlException;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses "scheme://HOST:PORT[/][?NAME=VALUE&NAME=VALUE...]". The scheme is not checked.
 */
public class E6UriParser {

  private final String m_sUrl;

  public E6UriParser(String sUrl) {
    m_sUrl = sUrl;
  }

  public E6URI parse() {
    int nAuthorityStart = m_sUrl == null ? -1 : m_sUrl.indexOf("//");
    if (nAuthorityStart < 0) {
      throw new InvalidUrlException("Not a valid URL: " + m_sUrl);
    }
    String sRest = m_sUrl.substring(nAuthorityStart + 2);
    int nAuthorityEnd = StringUtils.indexOfAny(sRest, '/', '?');
    String sAuthority = nAuthorityEnd < 0 ? sRest : sRest.substring(0, nAuthorityEnd);
    String sAttributes = nAuthorityEnd < 0 ? "" : sRest.substring(nAuthorityEnd);
    sAttributes = StringUtils.removeStart(StringUtils.removeStart(sAttributes, "/"), "?");

    E6URI e6Uri = new E6URI();
    int nPortStart = sAuthority.lastIndexOf(':');
    e6Uri.setHost(nPortStart < 0 ? sAuthority : sAuthority.substring(0, nPortStart));
    if (nPortStart >= 0 && nPortStart < sAuthority.length() - 1) {
      e6Uri.setPort(sAuthority.substring(nPortStart + 1));
    }
    if (!sAttributes.isEmpty()) {
      e6Uri.setAttributes(sAttributes);
    }
    e6Uri.validateHost();
    e6Uri.validatePort();
    return e6Uri;
  }
}
