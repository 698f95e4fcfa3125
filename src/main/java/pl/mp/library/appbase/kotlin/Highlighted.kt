/*
 * Holds one highlighted stripe entry that is both parsed from JSON and stored as a Room row.
 * SerializedName maps the JSON keys and ColumnInfo maps the table columns. stripeName picks the
 * text to show. The two analytics methods log display and click events with identical bundles.
 */
package pl.mp.library.appbase.kotlin

import android.content.Context
import android.os.Bundle
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date
import pl.mp.library.appbase.custom.Analytics

/**
 * Gson parses the start and end dates with BannerApi's UTC Date adapter. Room stores the list and
 * Date fields through the RoomConverters registered on BannersDb.
 */
@Entity(tableName = "highlighted_entries")
data class Highlighted(
    @PrimaryKey
    @ColumnInfo(name = "id")
    @SerializedName("item_idx")
    var id: Int = 0,

    @ColumnInfo(name = "name")
    @SerializedName("stripe_name")
    var name: String = "",

    @ColumnInfo(name = "alt_name")
    @SerializedName("stripe_altname")
    var altName: String? = "",

    @ColumnInfo(name = "restriction_list")
    @SerializedName("highlight_restrictions_list")
    var restrictionList: List<Int> = listOf(0),

    @ColumnInfo(name = "platforms_list")
    @SerializedName("highlight_platforms_list")
    var platformsList: List<Int> = listOf(),

    @ColumnInfo(name = "company_list")
    @SerializedName("highlight_match_firm_list")
    var companyList: List<Int> = listOf(),

    @ColumnInfo(name = "match_id")
    @SerializedName("highlight_match_idx")
    var matchId: Int = 0,

    @ColumnInfo(name = "move_to_id")
    @SerializedName("moveto_idx")
    var moveToId: Int = 0,

    @ColumnInfo(name = "start_date")
    @SerializedName("highlight_startdate")
    var startDate: Date = Date(0),

    @ColumnInfo(name = "end_date")
    @SerializedName("highlight_enddate")
    var endDate: Date = Date(0),

    @ColumnInfo(name = "created_on")
    @SerializedName("created_on")
    var createdOn: String = "",

    @ColumnInfo(name = "updated_on")
    @SerializedName("updated_on")
    var updatedOn: String = ""
) {
    /**
     * Logs "stripe_display" with the module fixed as "drugs", the id as text and the base name,
     * even when altName is set.
     */
    fun promoAnalyticsDisplay(ctx: Context) {
        val bundle = Bundle().apply {
            putString("app_module", "drugs")
            putString("item_id", "$id")
            putString("item_name", name)
        }

        Analytics.log(
            ctx,
            "stripe_display",
            bundle
        )
    }

    /**
     * Builds the same bundle keys as promoAnalyticsDisplay and differs only in the event name,
     * "stripe_click", so display and click events share their fields.
     */
    fun promoAnalyticsClick(ctx: Context) {
        val bundle = Bundle().apply {
            putString("app_module", "drugs")
            putString("item_id", "$id")
            putString("item_name", name)
        }

        Analytics.log(
            ctx,
            "stripe_click",
            bundle
        )
    }
    /**
     * For example, altName null or "" gives name, while altName "Promo" gives "Promo". The !!
     * cannot fail, because the null case has already taken the first branch.
     */
    val stripeName: String
        get() = if (altName.isNullOrEmpty()) name else altName!!

    companion object {
        const val MATCH_FIRST_WORD = 1
        const val MATCH_WHOLE_WORD = 2
        const val MATCH_WITH_SUFFIX = 3
        const val MATCH_BY_ID = 4
    }
}
