/*
 * Turns a program's routine into a new Workout, with each exercise starting from its count of
 * blank default sets.
 */
package app.selnovo.nativeapp.data

fun createWorkout(program: Program, routine: Routine): Workout = Workout(
    programId = program.id,
    dayId = routine.id,
    name = routine.name,
    exercises = routine.exercises.map { exercise ->
        WorkoutExercise(
            exerciseId = exercise.exerciseId,
            sets = List(exercise.sets) { WorkoutSet() },
            rest = ExerciseCatalog.find(exercise.exerciseId)?.restSeconds ?: 90,
            minReps = exercise.minReps,
            maxReps = exercise.maxReps,
        )
    },
)
