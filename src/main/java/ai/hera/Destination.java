/*
 * Immutable value that pairs an icon and a title resource with a target class and a string id; a
 * null target or Id is rejected at construction.
 */
package ai.hera;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class Destination {

    private final int titleRes;
    private final int iconRes;
    @NotNull
    private final String Id;
    @NotNull
    private final Class<?> target;

    /**
     * Arguments take the icon first and the title second, the reverse of the field order, so
     * callers must pass iconRes first.
     */
    public Destination(int iconRes, int titleRes, @NotNull Class<?> target, @NotNull String Id) {
        Intrinsics.checkParameterIsNotNull(target, "target");
        Intrinsics.checkParameterIsNotNull(Id, "Id");
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.target = target;
        this.Id = Id;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    @NotNull
    public final Class<?> getTarget() {
        return this.target;
    }

    @NotNull
    public final String getId() {
        return this.Id;
    }
}
