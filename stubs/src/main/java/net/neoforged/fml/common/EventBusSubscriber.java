// Stand-in for FML's @EventBusSubscriber: a class whose static @SubscribeEvent methods the loader
// registers, each on the mod bus or the game bus by its event type.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";
}
