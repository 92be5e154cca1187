package at.jku.fim.simplewebserver.application;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.A10_20.UnvRdrPar;
import at.jku.fim.simplewebserver.application.A10_20.ValRdrPar;
import at.jku.fim.simplewebserver.application.A1_1.SQLAppSecure;
import at.jku.fim.simplewebserver.application.A1_1.SQLAppVulnerable;
import at.jku.fim.simplewebserver.application.A1_2.CmdEchoApp;
import at.jku.fim.simplewebserver.application.A1_2.SecureCmdEchoApp;
import at.jku.fim.simplewebserver.application.A2_3.A2_3;
import at.jku.fim.simplewebserver.application.A2_3.A2_3Fixed;
import at.jku.fim.simplewebserver.application.A2_4.ReflectedXSS;
import at.jku.fim.simplewebserver.application.A4_8.A4_8_InsecureApp;
import at.jku.fim.simplewebserver.application.A4_8.A4_8_SecureApp;
import at.jku.fim.simplewebserver.application.A5_9.A5_9_CSRFwithImageSiteA;
import at.jku.fim.simplewebserver.application.A5_9.A5_9_CSRFwithImageSiteANonce;
import at.jku.fim.simplewebserver.application.A5_9.A5_9_CSRFwithImageSiteB;
import at.jku.fim.simplewebserver.application.A6_12.A6_12_insecure;
import at.jku.fim.simplewebserver.application.A6_12.A6_12_secure;
import at.jku.fim.simplewebserver.application.A7_13.A7_13_secure;
import at.jku.fim.simplewebserver.application.A7_13.A7_13_unsecure;
import at.jku.fim.simplewebserver.application.A7_14.XorEncryptionForPassword;
import at.jku.fim.simplewebserver.application.A7_14.XorEncryptionForPassword_FehlerBereinigt;
import at.jku.fim.simplewebserver.application.A7_15.FixedSaltApp;
import at.jku.fim.simplewebserver.application.A7_15.RandomSaltApp;
import at.jku.fim.simplewebserver.application.A8_16.A8_16;
import at.jku.fim.simplewebserver.application.A8_16.A8_16_Secure;
import at.jku.fim.simplewebserver.application.A8_16.A8_16_Secure2;

import java.io.IOException;

public class ExampleServer {
	
	/**
	 * Registration order is lookup order: serverA asks each application in turn, so an earlier one
	 * that accepts a path hides later ones for that path.
	 */
	@SuppressWarnings("deprecation")
	private static void addApplications(SimpleWebServer serverA, SimpleWebServer serverB) {
		// Uebung 1.1 und 1.2
		serverA.addApplication(new SQLAppVulnerable(serverA));
		
		serverA.addApplication(new SQLAppSecure(serverA));
		
		serverA.addApplication(new CmdEchoApp(serverA));
		
		serverA.addApplication(new SecureCmdEchoApp(serverA));
		
		serverA.addApplication(new A2_3(serverA));
		
		serverA.addApplication(new A2_3Fixed(serverA));
		
		serverA.addApplication(new ReflectedXSS(serverA));
		
		serverA.addApplication(new A4_8_InsecureApp(serverA));
		
		serverA.addApplication(new A4_8_SecureApp(serverA));
		
		A5_9_CSRFwithImageSiteA app1 = new A5_9_CSRFwithImageSiteA(serverA); 
		// init gets the same address and port that main assigns to serverB, before the application
		// is registered on serverA.
		app1.init("127.0.0.2",8080);
		serverA.addApplication(app1);
	
		serverB.addApplication(new A5_9_CSRFwithImageSiteB(serverB));
		
		// Built with serverA, so this variant runs on the first server next to app1 and is inited
		// with the same pair.
		A5_9_CSRFwithImageSiteANonce app2 = new A5_9_CSRFwithImageSiteANonce(serverA);
		app2.init("127.0.0.2",8080);
		serverA.addApplication(app2);
		
		serverA.addApplication(new A6_12_insecure(serverA));
		
		serverA.addApplication(new A6_12_secure(serverA)); 
		
		serverA.addApplication(new A7_13_unsecure(serverA));
			
		serverA.addApplication(new A7_13_secure(serverA));
		
		serverA.addApplication(new XorEncryptionForPassword(serverA));
		
		serverA.addApplication(new XorEncryptionForPassword_FehlerBereinigt(serverA));
		
		serverA.addApplication(new FixedSaltApp(serverA));
		
		serverA.addApplication(new RandomSaltApp(serverA));
	
		serverA.addApplication(new A8_16(serverA));
		
		serverA.addApplication(new A8_16_Secure(serverA));
		
		serverA.addApplication(new A8_16_Secure2(serverA));
		
		serverA.addApplication(new UnvRdrPar(serverA));
		
		serverA.addApplication(new ValRdrPar(serverA));
		
		
	}
	
    /**
     * With fewer than three arguments all key store values stay null, so both servers start
     * unencrypted.
     */
    public static void main(String[] args) {
    	SimpleWebServer serverA = null;
    	SimpleWebServer serverB = null;
    	
    	String keystoreName = null;
    	char[] keystorePass = null;
    	char[] keyPass = null;
    	
		serverA = new SimpleWebServer();
		serverA.setIP("127.0.0.1");
		serverA.setPort(8080);
		
		serverB = new SimpleWebServer();
		serverB.setIP("127.0.0.2");
		serverB.setPort(8080);
		
		// Only args[0] to args[2] are read; extra arguments are ignored.
		if (args.length > 2) {
			keystoreName = args[0];
			keystorePass = args[1].toCharArray();
			keyPass = args[2].toCharArray();
		}
		
		try {
			addApplications(serverA, serverB);
			
			serverA.init(keystoreName, keystorePass, keyPass);
			serverB.init(null, null, null);          

			// isServeSSL needs the sockets that init opened, so these lines must follow both init
			// calls.
			System.out.println("Starting  first webserver on http" + (serverA.isServeSSL() ? "s":"") + "://" + serverA.getIP() + ":" + serverA.getPort() + "/");
			System.out.println("Starting second webserver on http" + (serverB.isServeSSL() ? "s":"") + "://" + serverB.getIP() + ":" + serverB.getPort() + "/");
			
			serverA.start();
			serverB.start();
			
			// Keeps main alive until both server threads finish; an interrupt ends main without a
			// message.
			serverA.join();
			serverB.join();
		} catch (IOException e) {
			// An IOException from either init, for example a port already in use or an unreadable
			// key store, exits with status 1.
			e.printStackTrace();
			
			System.exit(1);
		} catch (InterruptedException e) {
		}
    }
}
