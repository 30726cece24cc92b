package galvetro.cardsnacks.tenor

/**
 * One GIF of a search or trending page: its id, its page URL and its renditions (the first entry
 * of media holds every format).
 */
data class TenorResult(
    val id: String,
    val url: String? = null,
    val title: String? = null,
    val media: List<TenorMedia> = emptyList()
)
