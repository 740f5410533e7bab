package com.calterex.internal.mesh.client.api.common;

import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.CSRLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * Process-wide static settings read by every API class; changes affect all later requests, and
 * these static fields carry no synchronization.
 */
public class Config {

	/**
	 * Default URL built from the defaults below, with the host as the literal text "null"; it
	 * stays that way until setServerInfo is called for CNC.
	 */
	private static String cncServerUrl = "http://null/csrmesh/cnc";
	private static String cncUriScheme = "http";
	private static String cncHost = "null";
	private static String cncPort = "";
	private static String cncBasePath = "/csrmesh/cnc";

	private static String configServerUrl = "http://null/csrmesh/config";
	private static String configUriScheme = "http";
	private static String configHost = "null";
	private static String configPort = "";
	private static String configBasePath = "/csrmesh/config";

	private static HashMap<String, X509Certificate> rootCaCertificates = new HashMap<String, X509Certificate>();

	private static Integer maxRetryAttempts = 5;
	private static Integer retryInterval = 12000;

	public static String getUriSchemeCNC() {
		return cncUriScheme;
	}

	public static String getHostCNC() {
		return cncHost;
	}

	public static String getPortCNC() {
		return cncPort;
	}

	public static String getBasePathCNC() {
		return cncBasePath;
	}

	public static String getUriSchemeCONFIG() {
		return configUriScheme;
	}

	public static String getHostCONFIG() {
		return configHost;
	}

	public static String getPortCONFIG() {
		return configPort;
	}

	public static String getBasePathCONFIG() {
		return configBasePath;
	}

	/**
	 * Sets the server URI scheme, host, port and prefix path of a server; Example scheme=https, host=server, port=8089 and basePath=api results in
	 * serverURL=https://server:8089/api
	 *
	 * @param component target component to set the server path
	 * @param scheme    URI scheme (http or https)
	 * @param host      host name or IP address
	 * @param port      port number of the host (leave null or empty to omit the port from the URL)
	 * @param basePath  prefix path to to the server
	 */
	public static void setServerInfo(ServerComponent component, String scheme, String host, String port, String basePath) {

		// A null argument keeps the current value, so callers can change one part; the URL is
		// always rebuilt from all four stored parts.
		if (component == ServerComponent.CNC) {
			Config.cncUriScheme = scheme == null ? Config.cncUriScheme : scheme;
			Config.cncHost = host == null ? Config.cncHost : host;
			Config.cncPort = port == null ? Config.cncPort : port;
			Config.cncBasePath = basePath == null ? Config.cncBasePath : basePath;

			// The port is included whenever the stored port is non-empty, including a port stored
			// by an earlier call when this call passes null.
			if (Config.cncPort != null && Config.cncPort.length() > 0) {
				Config.cncServerUrl = Config.cncUriScheme + "://" + Config.cncHost + ":" + Config.cncPort + Config.cncBasePath;
			} else {
				Config.cncServerUrl = Config.cncUriScheme + "://" + Config.cncHost + Config.cncBasePath;
			}

		} else if (component == ServerComponent.CONFIG) {
			Config.configUriScheme = scheme == null ? Config.configUriScheme : scheme;
			Config.configHost = host == null ? Config.configHost : host;
			Config.configPort = port == null ? Config.configPort : port;
			Config.configBasePath = basePath == null ? Config.configBasePath : basePath;

			if (Config.configPort != null && Config.configPort.length() > 0) {
				Config.configServerUrl = Config.configUriScheme + "://" + Config.configHost + ":" + Config.configPort + Config.configBasePath;
			} else {
				Config.configServerUrl = Config.configUriScheme + "://" + Config.configHost + Config.configBasePath;
			}

		}
	}

	/**
	 * Returns the CNC server base URL.
	 *
	 * @return the cnc server base URL
	 */
	public static String getCNCServerUrl() {
		return cncServerUrl;
	}

	/**
	 * Returns the Config server base URL.
	 *
	 * @return the config server base URL
	 */
	public static String getCONFIGServerUrl() {
		return configServerUrl;
	}

	/**
	 * Set the Retry Interval
	 *
	 * @param  retryInterval retry interval
	 */

	public static void setRetryInterval(Integer retryInterval) {
		Config.retryInterval = retryInterval;
	}

	public static Integer getRetryInterval() {
		return retryInterval;
	}

	/**
	 * Set the Max Retry Attempts
	 *
	 * @param  maxRetryAttempts maximum number of retry attempts
	 */

	public static void setMaxRetryAttempts(Integer maxRetryAttempts) {
		Config.maxRetryAttempts = maxRetryAttempts;
	}

	public static Integer getMaxRetryAttempts() {
		return maxRetryAttempts;
	}

	/**
	 * Adds an extra header name-value pair that will be used when sending individual requests
	 *
	 * @param name  HTTP header name to add
	 * @param value HTTP header value to add
	 */
	public static void addExtraHeader(String name, String value)
	{
		// Stored on the shared ApiInvoker instance, so the header applies to every later request,
		// not just to one API class.
		ApiInvoker.getInstance().addDefaultHeader(name, value);
	}

	/**
	 * Adds a certificate of type X.509, loaded from the classpath, to the list of root certificates.
	 *
	 * @param certificate name of the certificate within the classpath of the enclosing application
	 */
	public static void addRootCACertificate(String certificate) throws CertificateException {

		InputStream  is = null;
		X509Certificate ca;
		
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			is = Config.class.getClassLoader().getResourceAsStream(certificate);
			ca = (X509Certificate) cf.generateCertificate(is);
			CSRLog.v("Config", "addRootCACertificate ca " + ca.getSubjectDN());
		}
		catch(Exception e) {
			e.printStackTrace();
			// Rethrown after logging, so a failed load adds nothing to the map.
			throw e;
		}
		finally {
           try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
		}

		// Keyed by resource name; adding the same name again replaces the earlier certificate.
		Config.rootCaCertificates.put(certificate, ca);
		
	}
	
	/**
	 *    Get the hash map of root ca certificates
	 */
	public static HashMap<String, X509Certificate> getRootCACertificates() {
		// Returns the live map, so changes made through it affect the certificates used later.
		return Config.rootCaCertificates;
	}
	
	/**
	 * Removes a certificate with the provided name.
	 *
	 * @param certificate name of the certificate within the classpath of the enclosing application to be removed from the authentication list.
	 */
	public static void removeRootCACertificate(String certificate) {
		Config.rootCaCertificates.remove(certificate);
	}

	public enum ServerComponent {
		CNC, CONFIG
	}
}
