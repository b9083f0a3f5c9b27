package jss;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.mozilla.jss.ssl.SSLSocket;

// Needs mkdb.sh's database and port 443. JSS starts once a JVM: one run of main.
public class SimpleJSSServerTest {

  @Test( timeout = 180000 )
  public void listsCACertsThenServesOneClient() throws Exception {
    // NSS binds without SO_REUSEADDR: wait while a previous run leaves port 443 in TIME_WAIT.
    while ( true ) {
      try ( ServerSocket probe = new ServerSocket() ) {
        probe.setReuseAddress( false );
        probe.bind( new InetSocketAddress( 443 ) );
        break;
      } catch ( IOException e ) {
        Thread.sleep( 1000 );
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut( new PrintStream( out, true ) );
    FutureTask<Void> server = new FutureTask<>( () -> { SimpleJSSServer.main( null ); return null; } );
    new Thread( server ).start();
    try {
      SSLSocket socket = null;
      while ( socket == null ) {
        Thread.sleep( 200 );
        if ( server.isDone() ) server.get();
        // NSS is up once the CA listing is out.
        if ( out.toString().contains( "Name: " ) ) {
          try { socket = new SSLSocket( "localhost", 443 ); } catch ( IOException e ) { }
        }
      }
      socket.setClientCertNickname( "jssClientCert" );
      socket.getOutputStream().write( "Hello server".getBytes() );
      assertEquals( "Goodbye from server", new String( socket.getInputStream().readAllBytes() ) );
      server.get();
    } finally {
      System.setOut( stdout );
    }
    assertEquals( "Retrieved caCerts: 1\nAlg: RSA\nName: CN=JSS Test CA\nRead: Hello server\n", out.toString() );
  }
}
