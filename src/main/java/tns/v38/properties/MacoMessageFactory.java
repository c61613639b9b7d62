package tns.v38.properties;

import java.net.MalformedURLException;

import tns.core.maco.Maco;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;

/**
 * Builds Maco URLs on this host: a talker URL to send on, or a listener that calls
 * handler.methodName(macoAdaptor) for each posting. A malformed subject is printed and gives null.
 */
public class MacoMessageFactory {
	public static macoURL createTalkerURL(String subject) {
		Maco maco = Maco.getImpl();
		try {
			macoURL mu = Maco.createURLByNameFactory(maco.getHostName(), subject);
			maco.talk(mu);
			return mu;
		} catch (MalformedURLException e) {
			System.out.println("MacoMessageFactory.createTalkerURL " + e);
			return null;
		}
	}

	public static macoURL createListenerURL(String subject, Object handler, String methodName) {
		Maco maco = Maco.getImpl();
		try {
			macoURL mu = Maco.createURLFactory(maco.getHostName(), subject);
			maco.listen(mu, new macoAdaptor(handler, methodName));
			return mu;
		} catch (MalformedURLException e) {
			System.out.println("MacoMessageFactory.createListenerURL " + e);
			return null;
		}
	}
}
