/*
 * Keeps per-login rows in the activate table, keyed by loginId. It updates consumerRating and
 * utility in place and reads the whole table, or one login's rating, as LiveData.
 */
package com.galnozo.myusage.models.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.galnozo.myusage.models.entity.Activate

@Dao
interface ActivateDao {

    @Insert
    fun insertActivateData(activate: List<Activate>)

    @Query("DELETE FROM activate WHERE loginId =:loginId")
    fun deleteActivateData(loginId: String)

    /**
     * Changes every row whose loginId matches; when none match, the table is left unchanged.
     */
    @Query("UPDATE activate SET consumerRating =:consumerRating WHERE loginId =:accountLogin")
    fun updateConsumerRatingForAccount(consumerRating: String, accountLogin: String)

    @Query("UPDATE activate SET utility =:utilityCode WHERE loginId =:accountLogin")
    fun updateUtilityCodeForAccount(utilityCode: String, accountLogin: String)

    @Query("SELECT * FROM activate")
    fun getActivateLoginList(): LiveData<List<Activate>>

    /**
     * A null or unmatched login matches no row, so the LiveData emits null; when several rows
     * match, only the first row's rating is used.
     */
    @Query("SELECT consumerRating FROM activate WHERE loginId =:accountLogin")
    fun getConsumerRatingForAccount(accountLogin: String?): LiveData<String>
}
