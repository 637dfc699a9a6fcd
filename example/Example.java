import fr.teldedor.authentification.ILiferayAuthentication;
import fr.teldedor.authentification.factory.LiferayAuthenticationFactory;

import liferay.PortalStub;

/**
 * Does the portal's part with PortalStub, then what a portlet does: the second authenticate()
 * answers from the cache.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        PortalStub.start(args.length > 0 ? args[0] : "example/portal-ext.properties");
        ILiferayAuthentication authentication = LiferayAuthenticationFactory.getLiferayAuthenticationImpl();
        System.out.println("Authorization: " + authentication.authenticate());
        System.out.println("Authorization: " + authentication.authenticate());
    }
}
