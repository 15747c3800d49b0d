/*
 * load's callback is a Kotlin Function2 returning Unit, so Kotlin implementers such as JSONEntity
 * override it with an (Entity, Throwable?) -> Unit lambda.
 */
package ds.violin.v1.model.entity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A model loaded through a loader: load once, remember loading/loaded, invalidate to reload.
 */
public interface Entity {
    void load(Function2<? super Entity, ? super Throwable, Unit> completion);

    void interrupt();

    void invalidate();

    boolean isLoading();

    void setLoading(boolean loading);

    boolean isLoaded();

    void setLoaded(boolean loaded);
}
