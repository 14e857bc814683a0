package cn.jalmetia.mcity.server;

/**
 * Stand-in for starting the app's backend: runs McityServer by hand (README), McityServerMain
 * [port], default 8080, logging each request's path and action. The app reaches it when run with
 * -Dmcity.server set to the printed URL.
 */
public class McityServerMain {

	public static void main(String[] args) throws Exception {
		McityServer.verbose = true;
		McityServer server = new McityServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("McityServer listening at " + server.getUrl() + " (run the app with -Dmcity.server=" + server.getUrl() + ")");
		Thread.currentThread().join();
	}
}
