/*
 * Models a list element with an id, name, title and optional mode, order number and chapter
 * number, and feeds it to a simple recycler adapter with the title as main text and the
 * HTML-stripped name as second text. Equality and sort order both go by title alone, so two
 * elements with different ids but the same title count as equal.
 */
package pl.mp.library.appbase.model;

import java.io.Serializable;

import pl.mp.library.appbase.StringTools;
import pl.mp.library.appbase.custom.SimpleRecyclerViewAdapter;

public class BaseElement implements Comparable<BaseElement>, Serializable, SimpleRecyclerViewAdapter.SimpleAdapterDataProvider {
    protected String name;
    protected String title;
    protected int id;

    protected int orderNum;
    protected String chapterNo;
    protected String readableTitle;

    public String getName() {
        return name;
    }

    public String getMode() {
        return mode;
    }

    protected String mode;

    public String getTitle() {
        return title;
    }

    /**
     * Only this constructor sets mode; the other constructors leave it null.
     */
    public BaseElement(int id, String name, String title, String mode) {
        this.name = name;
        this.title = title;
        this.id = id;
        this.mode = mode;
    }

    public BaseElement(int id, String name, String title) {
        this.name = name;
        this.title = title;
        this.id = id;
    }

    /**
     * Chains to the three-argument constructor, so mode stays null here too.
     */
    public BaseElement(int id, String name, String title, int orderNum, String chapterNo) {
        this(id, name, title);
        this.orderNum = orderNum;
        this.chapterNo = chapterNo;
    }

    /**
     * Takes the last two characters of chapterNo, finds their last occurrence in the title and
     * cuts one character past them. For example, chapterNo "3.12" and title "3.12 Fever" give "12"
     * at index 2, so index is 2 + 2 + 1 = 5 and the result is "Fever". A title with a dot needs a
     * non-null chapterNo of at least two characters.
     */
    public String getTitleWithoutIndex() {
        if (!title.contains(".")) {
            return title;
        }

        String dotChapterNum = chapterNo.substring(chapterNo.length() - 2);

        int index = title.lastIndexOf(dotChapterNum) + dotChapterNum.length() + 1;

        return title.substring(index);
    }

    public String getReadableTitle() {
        return this.readableTitle.substring(0, this.readableTitle.length() - 1);
    }

    public int getId() {
        return id;
    }

    public int getOrderNum()
    {
        // Elements of B27, B33 and B34 are shifted down by two, never below zero
        if ((name.startsWith("B27") || name.startsWith("B33") || name.startsWith("B34"))) {
            if (orderNum == 0 || orderNum == 1 || orderNum == 2) return  0;
            return orderNum - 2;
        }
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Casts without a type check and compares titles only.
        BaseElement o = (BaseElement) obj;
        return this.title.equals(o.title);
    }

    @Override
    public int compareTo(BaseElement o) {
        // Titles starting with "100" get an "A" prefix so they sort after numeric titles
        if (this.title.startsWith("100") || o.title.startsWith("100")) {
            String a = this.title.startsWith("100") ? "A" + this.title : this.title;
            String b = o.title.startsWith("100") ? "A" + o.title : o.title;

            // For example, "99" against "100" compares "99" with "A100", and '9' sorts before 'A',
            // so "99" comes first.
            return a.compareTo(b);
        }
        return this.title.compareTo(o.title);
    }

    @Override
    public String getText() {
        return getTitle();
    }

    @Override
    public String getSecondText() {

        // The list shows the name as plain text with any HTML tags removed.
        return StringTools.stripHtmlTags(getName());
    }

    @Override
    public boolean enabled() {
        return true;
    }

    @Override
    public int getImage() {
        return 0;
    }
}
