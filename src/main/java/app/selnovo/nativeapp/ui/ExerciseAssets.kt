/*
 * Maps exercise ids to animation drawable resources. An id such as "ex-N" picks the N-th entry of
 * a fixed, one-based list, and anything that doesn't resolve gets a shared fallback drawable.
 */
package app.selnovo.nativeapp.ui

import app.selnovo.nativeapp.R

object ExerciseAssets {
    /**
     * Order matters: position k serves id "ex-(k+1)", so inserting or reordering entries changes
     * the animation shown for every later id.
     */
    private val animations = intArrayOf(
        R.drawable.exercise_barbell_bench_press,
        R.drawable.exercise_incline_dumbbell_press,
        R.drawable.exercise_cable_middle_fly,
        R.drawable.exercise_push_up,
        R.drawable.exercise_lever_chest_press,
        R.drawable.exercise_lat_pulldown,
        R.drawable.exercise_assisted_pull_up,
        R.drawable.exercise_cable_seated_row,
        R.drawable.exercise_chest_supported_row,
        R.drawable.exercise_lever_high_row,
        R.drawable.exercise_cable_pullover,
        R.drawable.exercise_machine_shoulder_press,
        R.drawable.exercise_dumbbell_shoulder_press,
        R.drawable.exercise_cable_lateral_raise,
        R.drawable.exercise_dumbbell_lateral_raise,
        R.drawable.exercise_face_pull,
        R.drawable.exercise_triceps_pushdown,
        R.drawable.exercise_overhead_triceps_extension,
        R.drawable.exercise_close_grip_bench_press,
        R.drawable.exercise_dumbbell_biceps_curl,
        R.drawable.exercise_cable_curl,
        R.drawable.exercise_hammer_curl,
        R.drawable.exercise_barbell_full_squat,
        R.drawable.exercise_leg_press,
        R.drawable.exercise_leg_extension,
        R.drawable.exercise_romanian_deadlift,
        R.drawable.exercise_leg_curl,
        R.drawable.exercise_barbell_glute_bridge,
        R.drawable.exercise_dumbbell_single_leg_split_squat,
        R.drawable.exercise_standing_calf_raise,
        R.drawable.exercise_seated_calf_raise,
        R.drawable.exercise_cable_kneeling_crunch,
        R.drawable.exercise_plank,
        R.drawable.exercise_hanging_leg_raise
    )

    /**
     * Example: "ex-3" becomes 3 and then index 2, the cable middle fly; "ex-0" (index -1), "ex-99"
     * (past the end) and "ex-abc" (not a number) all end at the fallback, while an unprefixed "5"
     * still parses.
     */
    fun animation(exerciseId: String): Int =
        exerciseId.removePrefix("ex-").toIntOrNull()
            ?.minus(1)
            ?.let { animations.getOrNull(it) }
            ?: R.drawable.exercise_fallback
}
