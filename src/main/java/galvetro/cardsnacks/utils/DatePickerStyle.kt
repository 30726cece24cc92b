package galvetro.cardsnacks.utils

/**
 * Names two date picker styles, standard and spinner, for callers to choose between.
 */
enum class DatePickerStyle {
    STANDARD,
    SPINNER
}
