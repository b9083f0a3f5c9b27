/*
 * Initializes JSS in FIPS mode from a local database directory, prints each CA certificate's key
 * algorithm and subject name, then serves one TLS connection on port 443 while requesting a client
 * certificate. It reads from that single client, prints what arrived, replies with a fixed
 * greeting and closes everything, so the process handles exactly one connection.
 */
package jss;

import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.InitializationValues;
import org.mozilla.jss.crypto.X509Certificate;
import org.mozilla.jss.ssl.SSLServerSocket;
import org.mozilla.jss.ssl.SSLSocket;
import org.mozilla.jss.util.Password;

public class SimpleJSSServer {

  public static void main (String args[]) throws Exception {
    SimpleJSSServer app = new SimpleJSSServer();
    app.run();
  }

  private void run() throws Exception {
    InitializationValues iv = new InitializationValues( "c:\\jssTest" );
    iv.fipsMode = InitializationValues.FIPSMode.ENABLED;
    iv.passwordCallback = new Password( "DB_PASSWORD_PLACEHOLDER".toCharArray() );
    // Must run before getInstance on the next statement, which fails while CryptoManager is
    // uninitialized.
    CryptoManager.initialize( iv );

    CryptoManager cm = CryptoManager.getInstance();
    X509Certificate caCerts[] = cm.getCACerts();
    System.out.println( "Retrieved caCerts: " + caCerts.length );
    for ( int i = 0; i < caCerts.length; i += 1 ) {
      X509Certificate cert = caCerts[i];
      System.out.println( "Alg: " + cert.getPublicKey().getAlgorithm() );
      System.out.println( "Name: " + cert.getSubjectDN().getName() );
    }

    SSLServerSocket listenSocket = new SSLServerSocket( 443 );
    // The nickname must name a certificate with its private key in the database opened above.
    listenSocket.setServerCertNickname( "jssServerCert" );
    listenSocket.requestClientAuth( true );
    SSLSocket socket = (SSLSocket) listenSocket.accept();

    InputStream is = socket.getInputStream();
    OutputStream os = socket.getOutputStream();

    byte input[] = new byte[100];
    // A single read returns at most 100 bytes and may return fewer than the client sent.
    int bytes = is.read( input );
    // read() returns -1 when the client closed without sending anything
    System.out.println( "Read: " + new String( input, 0, Math.max( bytes, 0 ) ) );

    // getBytes uses the platform default charset.
    os.write( "Goodbye from server".getBytes() );

    is.close();
    os.close();
    socket.close();
    listenSocket.close();
  }
}
