/*
 * Builds a fixed, in-memory exercise list from a hard-coded table and offers lookup by id. Each
 * table row becomes an Exercise whose id comes from the row's position. A map built once from that
 * list answers find calls. The list and map are created when the object is first used and are
 * read-only after that, so an id keeps its meaning only as long as the table order stays the same.
 */
package app.selnovo.nativeapp.data

object ExerciseCatalog {
    /**
     * Row shape of the table. Its fields map one-to-one onto Exercise, with muscle becoming
     * primaryMuscle and rest becoming restSeconds.
     */
    private data class Source(
        val name: String,
        val muscle: String,
        val equipment: String,
        val type: String,
        val rest: Int
    )

    /**
     * Row order matters: inserting, removing or reordering rows shifts the generated id of every
     * later row, so ids kept elsewhere would point at different exercises. For example, Barbell
     * Bench Press, the first row, gets "ex-1", and Hanging Leg Raise, the 34th row, gets "ex-34".
     */
    private val source = listOf(
        Source("Barbell Bench Press", "chest", "barbell", "compound", 180),
        Source("Incline Dumbbell Press", "chest", "dumbbell", "compound", 180),
        Source("Cable Middle Fly", "chest", "cable", "isolation", 60),
        Source("Push-Up", "chest", "bodyweight", "compound", 90),
        Source("Lever Chest Press", "chest", "machine", "compound", 120),
        Source("Lat Pulldown", "back", "cable", "compound", 120),
        Source("Assisted Pull-Up", "back", "machine", "compound", 120),
        Source("Cable Seated Row", "back", "cable", "compound", 120),
        Source("Chest-Supported Row", "back", "dumbbell", "compound", 120),
        Source("Lever High Row", "back", "machine", "compound", 120),
        Source("Cable Pullover", "back", "cable", "isolation", 60),
        Source("Machine Shoulder Press", "shoulders", "machine", "compound", 120),
        Source("Dumbbell Shoulder Press", "shoulders", "dumbbell", "compound", 120),
        Source("Cable Lateral Raise", "shoulders", "cable", "isolation", 60),
        Source("Dumbbell Lateral Raise", "shoulders", "dumbbell", "isolation", 60),
        Source("Face Pull", "shoulders", "cable", "isolation", 60),
        Source("Triceps Pushdown", "triceps", "cable", "isolation", 60),
        Source("Overhead Triceps Extension", "triceps", "cable", "isolation", 60),
        Source("Close-Grip Bench Press", "triceps", "barbell", "compound", 180),
        Source("Dumbbell Biceps Curl", "biceps", "dumbbell", "isolation", 60),
        Source("Cable Curl", "biceps", "cable", "isolation", 60),
        Source("Hammer Curl", "biceps", "dumbbell", "isolation", 60),
        Source("Barbell Full Squat", "quadriceps", "barbell", "compound", 180),
        Source("Leg Press", "quadriceps", "machine", "compound", 120),
        Source("Leg Extension", "quadriceps", "machine", "isolation", 60),
        Source("Romanian Deadlift", "hamstrings", "barbell", "compound", 180),
        Source("Leg Curl", "hamstrings", "machine", "isolation", 60),
        Source("Barbell Glute Bridge", "glutes", "barbell", "compound", 180),
        Source("Dumbbell Single-Leg Split Squat", "quadriceps", "dumbbell", "compound", 120),
        Source("Standing Calf Raise", "calves", "machine", "isolation", 60),
        Source("Seated Calf Raise", "calves", "machine", "isolation", 60),
        Source("Cable Kneeling Crunch", "core", "cable", "isolation", 60),
        Source("Plank", "core", "bodyweight", "isolation", 60),
        Source("Hanging Leg Raise", "core", "bodyweight", "isolation", 60)
    )

    // Ids are assigned by position in the list, starting at "ex-1".
    val exercises: List<Exercise> = source.mapIndexed { index, exercise ->
        Exercise(
            id = "ex-${index + 1}",
            name = exercise.name,
            primaryMuscle = exercise.muscle,
            equipment = exercise.equipment,
            type = exercise.type,
            restSeconds = exercise.rest
        )
    }

    /**
     * This must be declared after exercises, because object properties initialize top to bottom.
     * Generated ids are all distinct, so no entry overwrites another.
     */
    private val byId = exercises.associateBy { it.id }

    /**
     * Returns null for any id outside "ex-1" to "ex-34", such as "ex-0" or "ex-35". Matching is
     * exact and case-sensitive.
     */
    fun find(id: String): Exercise? = byId[id]
}
