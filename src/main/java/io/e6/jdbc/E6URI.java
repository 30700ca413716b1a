/*
 * Holds the parts of a JDBC connection URL as they are fed in: host, then port, then an
 * &-separated list of key=value attributes. Typed getters supply defaults for absent attributes.
 * The setters take effect only in that order and only once each, and validateHost, validatePort
 * and validateSchema throw InvalidUrlException for missing pieces.
 */
package io.e6.jdbc;

import io.e6.jdbc.common.Quoting;
import io.e6.jdbc.exception.InvalidUrlException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class E6URI
{
	private static final String SCHEMA_ATTRIBUTE_NAME = "database", CLUSTER_UUID_ATTRIBUTE_NAME = "cluster-uuid",
			SECURE_CHANNEL_ATTRIBUTE_NAME = "secure", IDENTIFY_PLANNER = "identify-planner",
			QUOTING_ATTRIBUTE_NAME = "quoting", CATALOG_ATTRIBUTE_NAME = "catalog";

	private final Map<String, String> m_attributes = new HashMap<>();

	private String m_host;

	private int m_port;

	public String getHost(){
		return m_host;
	}

	public void setHost(String host){
		// First value wins; later calls are ignored.
		if(m_host == null){
			m_host = host;
		}
	}

	public void setPort(String port){
		// Ignored until a host is set, and once a non-zero port is stored; parsing "0" leaves the
		// port unset, so validatePort still fails.
		if(m_host != null && m_port == 0){
			try{
				m_port = Integer.parseInt(port);
			}
			catch(NumberFormatException exception){
				throw new InvalidUrlException("Not a valid port: " + port);
			}
		}
	}

	public void setAttributes(String attributes){
		try{
			// Attributes are dropped unless a port was set first.
			if(m_port != 0){
				String[] attributesList = attributes.split("&");
				for(String s : attributesList){
					// "database=sales" gives key database and value sales. For "a=b=c" only b is
					// kept, and a repeated key keeps its last value. A pair with no = or a null
					// string throws, which surfaces as InvalidUrlException.
					String[] attribute = s.split("=");
					m_attributes.put(attribute[0], attribute[1]);
				}
			}
		} catch(Exception e){
			throw new InvalidUrlException("Unable to set attributes");
		}
	}

	public int getPort()
	{
		return m_port;
	}

	public void validateHost()
	{
		if (m_host == null || m_host.isEmpty())
		{
			throw new InvalidUrlException("There is no host provided");
		}
	}

	public void validatePort()
	{
		if (m_port == 0)
		{
			throw new InvalidUrlException("There is no port provided");
		}
	}

	public void validateSchema()
	{
		// The schema is read from the database attribute.
		if (m_attributes.get(SCHEMA_ATTRIBUTE_NAME) == null)
		{
			throw new InvalidUrlException("There is no schema provided");
		}
	}

	/**
	 * If the arg name can't be found we return empty string to denote
	 * that it was not provided
	 */
	public String getAttribute(String name)
	{
		String attributeValue = m_attributes.get(name);
		if (attributeValue == null)
		{
			return "";
		}
		return attributeValue;
	}

	public String getSchema()
	{
		return getAttribute(SCHEMA_ATTRIBUTE_NAME);
	}

	public String getClusterUUID()
	{
		return getAttribute(CLUSTER_UUID_ATTRIBUTE_NAME);
	}

	public boolean isSecureChannel()
	{
		return Boolean.parseBoolean(getAttribute(SECURE_CHANNEL_ATTRIBUTE_NAME));
	}

	public String getCurrentUserForImpersonation()
	{
		return getAttribute("CURRENT_USER_FOR_IMPERSONATION");
	}

	public boolean shouldAutoResume()
	{
		String autoResume = getAttribute("auto-resume");
		// Auto-resume is on when the attribute is absent; any value other than true
		// (case-insensitive) turns it off.
		return "".equals(autoResume) || Boolean.parseBoolean(autoResume);
	}

	public boolean shouldIdentifyPlanner(){
		return Boolean.parseBoolean(getAttribute(IDENTIFY_PLANNER));
	}

	public Quoting getQuoting()
	{
		try
		{
			String quotingValue = getAttribute(QUOTING_ATTRIBUTE_NAME);
			// An absent quoting attribute means DOUBLE_QUOTE; otherwise the value must match a
			// Quoting constant name exactly, since valueOf is case-sensitive.
			return "".equals(quotingValue)? Quoting.DOUBLE_QUOTE : Quoting.valueOf(quotingValue);
		} catch (Throwable t)
		{
			// Unknown names are rethrown with the allowed values listed; any other failure is
			// wrapped in RuntimeException.
			if(t instanceof IllegalArgumentException){
				throw new IllegalArgumentException("Unsupported quote " +
						"Allowed quoting types:\t" + Arrays.toString(Quoting.s_values), t);
			}
			throw new RuntimeException(t);
		}
	}

	public String getCatalog(){
		return getAttribute(CATALOG_ATTRIBUTE_NAME);
	}
}
