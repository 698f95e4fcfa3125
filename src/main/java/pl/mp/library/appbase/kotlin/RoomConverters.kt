/*
 * Room type converters that store integer lists as Gson JSON text, string lists as
 * semicolon-joined text and dates as epoch milliseconds, each with a matching reverse conversion.
 */
package pl.mp.library.appbase.kotlin

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Date

class RoomConverters {
    internal var gson = Gson()

    @TypeConverter
    fun stringToIntList(data: String?): List<Int> {
        // The anonymous TypeToken subclass keeps the List<Int> element type, which Gson needs in
        // order to build a list of Int.
        val listType: Type = object : TypeToken<List<Int>>() {}.type
        // A null column becomes an empty list, so callers always get a non-null list.
        return if (data == null)
            listOf<Int>()
        else
            gson.fromJson(data, listType)
    }

    @TypeConverter
    fun intListToString(someObjects: List<Int?>?): String? {
        return if (someObjects == null) {
            null
        } else {
            gson.toJson(someObjects)
        }
    }

         @TypeConverter
        fun stringToStringList(data: String?): List<String> {
            // Both null and "" read back as an empty list, so an empty list written as ""
            // round-trips.
            return if (data.isNullOrEmpty())
                listOf<String>()
            else
                data.split(";")
        }

       @TypeConverter
        fun stringListToString(items: List<String?>?): String? {
            return items?.joinToString(";")
        }

         @TypeConverter
         fun longToDate(date_long:Long):Date{
             return Date(date_long)
         }

         @TypeConverter
         fun dateToLong(date:Date):Long{
             return date.time
         }



}
