package ds.violin.v1.http;

final public class Route {
    private final String recipient;
    private final String target;
    private final String tag;

    /**
     * Only recipient and target go through the null check. The tag is stored as given, without that
     * step.
     */
    public Route(String recipient, String target, String tag) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(recipient, "recipient");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(target, "target");
        this.recipient = recipient;
        this.target = target;
        this.tag = tag;
    }

    public final String getRecipient() {
        return this.recipient;
    }

    public final String getTarget() {
        return this.target;
    }

    public final String getTag() {
        return this.tag;
    }
}
