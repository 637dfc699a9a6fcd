/*
 * Stand-in for the Liferay portal host, for runs outside the portal: the portal's properties
 * (PropsUtil) read from a file in portal-ext.properties form, and its multi-VM cache
 * (MultiVMPoolUtil) from the portal's own in-memory cache manager.
 */
package liferay;

import com.liferay.portal.cache.MultiVMPoolImpl;
import com.liferay.portal.cache.memory.MemoryPortalCacheManager;
import com.liferay.portal.kernel.cache.MultiVMPoolUtil;
import com.liferay.portal.kernel.configuration.Filter;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

public class PortalStub implements Props {

    private final Properties properties;

    private PortalStub(Properties properties) {
        this.properties = properties;
    }

    /**
     * Sets the portal's properties from a file and a new, empty multi-VM cache.
     */
    public static void start(String file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        start(properties);
    }

    public static void start(Properties properties) {
        PropsUtil.setProps(new PortalStub(properties));
        MemoryPortalCacheManager<Serializable, Serializable> cacheManager = new MemoryPortalCacheManager<>();
        cacheManager.afterPropertiesSet();
        MultiVMPoolImpl multiVMPool = new MultiVMPoolImpl();
        multiVMPool.setPortalCacheManager(cacheManager);
        new MultiVMPoolUtil().setMultiVMPool(multiVMPool);
    }

    @Override
    public String get(String key) {
        return properties.getProperty(key);
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override public boolean contains(String key) { return properties.containsKey(key); }
    @Override public String get(String key, Filter filter) { return get(key); }
    @Override public String[] getArray(String key) { throw new UnsupportedOperationException(); }
    @Override public String[] getArray(String key, Filter filter) { throw new UnsupportedOperationException(); }
    @Override public Properties getProperties(String prefix, boolean removePrefix) { throw new UnsupportedOperationException(); }
}
