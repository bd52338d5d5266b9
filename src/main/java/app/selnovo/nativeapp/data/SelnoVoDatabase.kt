/*
 * Room database holding the cache and outbox tables, opened once per process through get.
 */
package app.selnovo.nativeapp.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [CacheRecordEntity::class, OutboxEntity::class], version = 1, exportSchema = false)
abstract class SelnoVoDatabase : RoomDatabase() {
  abstract fun dao(): SelnoVoDao

  companion object {
    @Volatile private var instance: SelnoVoDatabase? = null
    /**
     * Double-checked locking: the second check inside synchronized stops two threads from building
     * two instances; applicationContext avoids holding an Activity.
     */
    fun get(context: Context): SelnoVoDatabase = instance ?: synchronized(this) {
      instance ?: Room.databaseBuilder(context.applicationContext, SelnoVoDatabase::class.java, "selnovo-native.db").build().also { instance = it }
    }
  }
}
