/*
 * Serializable audio track record. Nullable server fields sit beside mutable display state: mode,
 * a title override and a card colour. Derived getters choose the name to show and split the tags.
 */
package galvetro.cardsnacks.model

import android.graphics.Color
import java.io.Serializable
import java.util.Date

data class AudioTrack(
    val audio_category_id: Int? = null,
    val audio_name: String? = null,
    val audio_url: String? = null,
    val audioblock_id: String? = null,
    val category: String? = null,
    val created_at: Date? = null,
    val id: Int? = null,
    val is_premium: Boolean? = false,
    val label: String? = null,
    val random_score: String? = null,
    val rank: Int? = null,
    val tags : String?=null,
    val updated_at: Date? = null,
    var mode : Int = MODE_IDLE,
    var title : String?=null,
    var color : Int = COLORS.random()

): Serializable {


    companion object {
        /**
         * The default colour runs COLORS.random() each time a track is built, so each track gets a
         * random one of these five unless a colour is passed.
         */
        val COLORS = arrayOf(
            Color.parseColor("#b1e8f6"),
            Color.parseColor("#f7c9a2"),
            Color.parseColor("#f7eba4"),
            Color.parseColor("#f7abab"),
            Color.parseColor("#d2caf7"),
        )
        /**
         * Values for mode; new tracks start at MODE_IDLE (0).
         */
        const val MODE_PLAYING = 2
        const val MODE_LOADING = 1
        const val MODE_IDLE = 0
    }
    /**
     * Uses a non-blank title first, then a non-blank audio_name, else "test". For example, title "
     * " with audio_name "Rain" gives "Rain".
     */
    val displayName : String? get(){
        return if(title.isNullOrBlank()){
            audio_name.let { if(it.isNullOrBlank())"test" else audio_name }
        }else{
            title
        }
    }
    /**
     * Splits on commas without trimming: "a, b" gives ["a", " b"] and "" gives [""]. Null tags
     * give null.
     */
    val tagArray : List<String>? get() = tags?.split(",")

}
