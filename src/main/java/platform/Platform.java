package platform;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import okhttp3.Protocol;
import okhttp3.v_2;

import okio.Buffer;

import tls.BasicCertificateChainCleaner;
import tls.CertificateChainCleaner;
import tls.CertificateUtils;

/**
 * Access to platform-specific features.
 */
public class Platform {
  /**
   * Built once when the class is initialized. `logger` is assigned after this line, so nothing
   * reached from `findPlatform()` may use it.
   */
  private static final Platform instance = findPlatform();
  private static final Logger logger = Logger.getLogger(v_2.class.getName());

  public void logCloseableLeak(String message, Object stackTrace) {
    // Without a recorded allocation stack trace, explain how to get one.
    if (stackTrace == null) {
      message += " To see where this was allocated, set the OkHttpClient logger level to "
          + "FINE: Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);";
    }
    // Level 5 is the only value that `logInternal` logs as WARNING. The cast requires `stackTrace`
    // to be a Throwable or null; anything else throws ClassCastException.
    logInternal(5, message, (Throwable) stackTrace);
  }

  public void logInternal(int level, String message, Throwable throwable) {
    // Any level other than 5 is logged at INFO.
    logger.log(level == 5 ? Level.WARNING: Level.INFO, message, throwable);
  }

  /**
   * Returns an object holding the current stack trace, or {@code null} if FINE logging is off.
   * Provide the stack trace to {@link #logCloseableLeak} to include the allocation site in the
   * warning.
   */
  public Object getStackTraceForCloseableLeak(String closableName) {
    // Creating a Throwable captures the stack, so it is only done when FINE logging is on.
    // Otherwise the leak warning tells the user how to enable it.
    if (logger.isLoggable(Level.FINE)) {
      return new Throwable(closableName);
    }
    return null;
  }

  public void connectSocket(Socket socket, InetSocketAddress address,
      int connectTimeout) throws IOException {
    socket.connect(address, connectTimeout);
  }

  /** Configures TLS extensions on {@code sslSocket}; does nothing by default. */
  public void configureTlsExtensions(
      SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
  }

  /** Does nothing by default. */
  public void afterHandshake(SSLSocket sslSocket) {
  }

  /** Returns the negotiated protocol, or null if no protocol was negotiated. */
  public String getSelectedProtocol(SSLSocket socket) {
    return null;
  }

  /**
   * HTTP/1.0 is skipped. For every other protocol, the name's length is passed to `e0` before its
   * UTF-8 text is written, in list order.
   */
  static byte[] concatLengthPrefixed(List<Protocol> protocols) {
    Buffer result = new Buffer();
    for (int i = 0, size = protocols.size(); i < size; i++) {
      Protocol protocol = protocols.get(i);
      if (protocol == Protocol.HTTP_1_0) continue; // HTTP/1.0 is not advertised.
      result.e0(protocol.toString().length());
      result.writeUtf8(protocol.toString());
    }
    return result.p();
  }

  /** Returns the platform chosen when this class was initialized. */
  public static Platform get() {
    return instance;
  }

  /**
   * Order matters: Android, then JDK 9, then Conscrypt. The first non-null candidate wins, and the
   * base Platform is used only when none applies.
   */
  private static Platform findPlatform() {
    // Try each specialised platform in turn, then fall back to the default one.
    Platform android = AndroidPlatform.buildIfSupported();
    if (android != null) return android;
    Jdk9Platform jdk9 = Jdk9Platform.buildIfSupported();
    if (jdk9 != null) return jdk9;

    Platform conscrypt = ConscryptPlatform.buildIfSupported();
    if (conscrypt != null) return conscrypt;

    return new Platform();
  }

  /**
   * Applies the same HTTP/1.0 filter as `concatLengthPrefixed` and keeps list order. An empty list
   * gives an empty result.
   */
  public static List<String> protocolsToStrings(List<Protocol> protocols) {
    List<String> names = new ArrayList<>(protocols.size());
    for (int i = 0, size = protocols.size(); i < size; i++) {
      Protocol protocol = protocols.get(i);
      if (protocol == Protocol.HTTP_1_0) continue; // HTTP/1.0 is not advertised.
      names.add(protocol.toString());
    }
    return names;
  }

  public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
    return new BasicCertificateChainCleaner(CertificateUtils.buildTrustRootIndex(trustManager));
  }

  /**
   * By default, cleartext is permitted for every host.
   */
  public boolean isCleartextTrafficPermitted(String hostname) {
    return true;
  }

}
