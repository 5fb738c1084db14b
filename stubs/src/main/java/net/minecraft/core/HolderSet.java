// Stand-in for Minecraft's HolderSet: an ordered set of holders, either direct or a named tag.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public class HolderSet<T> {
    private final List<Holder<T>> contents;

    HolderSet(List<Holder<T>> contents) {
        this.contents = contents;
    }

    public static <T> HolderSet<T> direct(List<? extends Holder<T>> contents) {
        return new HolderSet<>(List.copyOf(contents));
    }

    public Stream<Holder<T>> stream() {
        return contents.stream();
    }

    public int size() {
        return contents.size();
    }

    public boolean contains(Holder<T> holder) {
        return contents.stream().anyMatch(entry -> entry.value() == holder.value());
    }

    /** The members of one tag, as the registry bound them. */
    public static final class Named<T> extends HolderSet<T> {
        Named(List<Holder<T>> contents) {
            super(contents);
        }
    }
}
