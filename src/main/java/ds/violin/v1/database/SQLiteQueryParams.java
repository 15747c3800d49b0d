/*
 * Carries the parts of an SQLite select query: a distinct flag, selected columns, joined tables
 * with their join type, a where map from strings to string arrays, group-by, having and order-by
 * lists, and a limit string. It is a plain holder with getters only, and its equality, hashing and
 * text form cover all eight fields. The mask constructor fills in defaults, and the no-argument
 * constructor relies on it.
 */
package ds.violin.v1.database;

import java.util.HashMap;
import java.util.List;

final public class SQLiteQueryParams {
    private boolean distinct;
    private List<String> select;
    private HashMap<String, JoinType> joined;
    /**
     * Its String[] values compare and hash by array identity inside HashMap equality, so two
     * params whose where arrays hold the same strings are unequal unless they share the same array
     * objects.
     */
    private HashMap<String, String[]> where;
    private List<String> groupBy;
    private List<String> having;
    private List<String> orderBy;
    private String limit;

    public SQLiteQueryParams() {
        // Mask 255 sets all eight default bits, so this yields distinct true and every other field
        // null.
        this(false, null, null, null, null, null, null, null, 255, null);
    }

    /**
     * Lists and maps are stored as passed, not copied, so later changes by the caller show through
     * the getters and alter equals and hashCode.
     */
    public SQLiteQueryParams(boolean distinct, List<String> select, HashMap<String, JoinType> joined, HashMap<String, String[]> where, List<String> groupBy, List<String> having, List<String> orderBy, String limit) {
        this.distinct = distinct;
        this.select = select;
        this.joined = joined;
        this.where = where;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public SQLiteQueryParams(boolean distinct, List select, HashMap joined, HashMap where, List groupBy, List having, List orderBy, String limit, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? true : distinct,
                (mask & 2) != 0 ? null : select,
                (mask & 4) != 0 ? null : joined,
                (mask & 8) != 0 ? null : where,
                (mask & 16) != 0 ? null : groupBy,
                (mask & 32) != 0 ? null : having,
                (mask & 64) != 0 ? null : orderBy,
                (mask & 128) != 0 ? null : limit);
    }

    public final boolean isDistinct() {
        return this.distinct;
    }

    public final List<String> getSelect() {
        return this.select;
    }

    public final HashMap<String, JoinType> getJoined() {
        return this.joined;
    }

    public final HashMap<String, String[]> getWhere() {
        return this.where;
    }

    public final List<String> getGroupBy() {
        return this.groupBy;
    }

    public final List<String> getHaving() {
        return this.having;
    }

    public final List<String> getOrderBy() {
        return this.orderBy;
    }

    public final String getLimit() {
        return this.limit;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SQLiteQueryParams)) {
            return false;
        }
        // All eight fields must match. distinct is compared directly, and the other seven go
        // through Intrinsics.areEqual.
        if (this.distinct != ((SQLiteQueryParams) obj).distinct
                || !kotlin.jvm.internal.Intrinsics.areEqual(this.select, ((SQLiteQueryParams) obj).select)
                || !kotlin.jvm.internal.Intrinsics.areEqual(this.joined, ((SQLiteQueryParams) obj).joined)
                || !kotlin.jvm.internal.Intrinsics.areEqual(this.where, ((SQLiteQueryParams) obj).where)
                || !kotlin.jvm.internal.Intrinsics.areEqual(this.groupBy, ((SQLiteQueryParams) obj).groupBy)
                || !kotlin.jvm.internal.Intrinsics.areEqual(this.having, ((SQLiteQueryParams) obj).having)
                || !kotlin.jvm.internal.Intrinsics.areEqual(this.orderBy, ((SQLiteQueryParams) obj).orderBy)
                || !kotlin.jvm.internal.Intrinsics.areEqual((Object) this.limit, (Object) ((SQLiteQueryParams) obj).limit)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int limitHash = 0;
        int distinctHash = this.distinct ? 1 : 0;
        List<String> list = this.select;
        int selectHash = list != null ? list.hashCode() : 0;
        HashMap<String, JoinType> hashMap = this.joined;
        int joinedHash = hashMap != null ? hashMap.hashCode() : 0;
        HashMap<String, String[]> whereMap = this.where;
        int whereHash = whereMap != null ? whereMap.hashCode() : 0;
        List<String> groupList = this.groupBy;
        int groupByHash = groupList != null ? groupList.hashCode() : 0;
        List<String> havingList = this.having;
        int havingHash = havingList != null ? havingList.hashCode() : 0;
        List<String> orderList = this.orderBy;
        int orderByHash = orderList != null ? orderList.hashCode() : 0;
        String str = this.limit;
        if (str != null) {
            limitHash = str.hashCode();
        }
        // Each field's hash is folded in with factor 31, and int overflow wraps; the no-argument
        // instance has distinct 1 and all other parts 0, giving 31 to the seventh power,
        // 27512614111, which wraps to 1742810335.
        return ((((((distinctHash * 31 + selectHash) * 31 + joinedHash) * 31 + whereHash) * 31 + groupByHash) * 31 + havingHash) * 31 + orderByHash) * 31 + limitHash;
    }

    @Override
    public String toString() {
        return "SQLiteQueryParams(distinct=" + this.distinct + ", select=" + this.select + ", joined=" + this.joined + ", where=" + this.where + ", groupBy=" + this.groupBy + ", having=" + this.having + ", orderBy=" + this.orderBy + ", limit=" + this.limit + ")";
    }
}
