// Part of the stand-in host: the class loader the mod loader runs the game in (the loader is not available here).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;

/**
 * Loads the game's classes (the mod, the host and the libraries on the classpath) itself, applying
 * the mixins that target them. The Mixin library and its service stay with the loader that started
 * the game, so there is one library for both sides.
 */
public final class MixinClassLoader extends URLClassLoader {
    private static final String[] HOST_PACKAGES = {"org.spongepowered.", "org.objectweb.asm.", "com.google.common.",
            StandInMixinService.class.getName(), MixinClassLoader.class.getName()};
    private final ClassLoader host;

    MixinClassLoader(URL[] classPath, ClassLoader host) {
        super("game", classPath, ClassLoader.getPlatformClassLoader());
        this.host = host;
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : HOST_PACKAGES) {
            if (name.startsWith(prefix)) {
                return host.loadClass(name);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                // The JDK's own classes come from the platform; everything else from the classpath.
                type = name.startsWith("java.") ? getParent().loadClass(name) : findOrParent(name);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    private Class<?> findOrParent(String name) throws ClassNotFoundException {
        try {
            return findClass(name);
        } catch (ClassNotFoundException e) {
            return getParent().loadClass(name);
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            throw new ClassNotFoundException(name);
        }
        try (InputStream in = url.openStream()) {
            byte[] bytes = StandInMixinService.transform(name, in.readAllBytes());
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        } catch (IllegalClassLoadError e) {
            // A mixin is applied to its target and never loaded as a class of its own.
            throw new ClassNotFoundException(name, e);
        }
    }
}
