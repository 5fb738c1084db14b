// Stand-in for NeoForge's mod loader's Mixin integration: a java agent that boots real Mixin and MixinExtras,
// reads the [[mixins]] configs of every META-INF/neoforge.mods.toml on the class path and transforms classes as they load.
package net.neoforged.fml.loading.mixin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/** Java agent (Premain-Class of the stubs jar) that applies the mods' mixins to classes as they load. */
public final class MixinAgent {
    /** Packages never handed to Mixin: the JDK, Mixin and its libraries, and this agent. */
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "com/llamalad7/mixinextras/", "org/objectweb/asm/", "com/electronwill/",
            "org/slf4j/", "net/neoforged/fml/loading/mixin/");
    private static final List<Throwable> ERRORS = Collections.synchronizedList(new ArrayList<>());

    private MixinAgent() {
    }

    /** Errors thrown by Mixin while transforming classes (the JVM would swallow them otherwise). */
    public static List<Throwable> errors() {
        return ERRORS;
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        // Staying in PREINIT applies nothing; gotoPhase is package-private.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((AgentMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (name == null || redefined != null || SKIPPED.stream().anyMatch(name::startsWith)) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    System.err.println("[mixin] failed to transform " + name);
                    t.printStackTrace();
                    ERRORS.add(t);
                    return null;
                }
            }
        });
    }

    /** The {@code config} of each {@code [[mixins]]} entry in every mods.toml on the class path. */
    private static List<String> mixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            Config toml;
            try (InputStream in = url.openStream()) {
                toml = new TomlParser().parse(in);
            }
            List<Config> mixins = toml.getOrElse("mixins", List.of());
            for (Config mixin : mixins) {
                configs.add(mixin.get("config"));
            }
        }
        return configs;
    }
}
