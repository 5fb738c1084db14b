// Stand-in for FML's IConfigSpec: a config's specification, given the loaded file's values.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec {
    /** Every value at its default, with its comment, as written to a new file. */
    CommentedConfig createDefaultConfig();

    void acceptConfig(UnmodifiableConfig config);
}
