/*
 * Carries a topic type, a question image type and three hint-used flags, with a hand-written
 * Parcelable so it can be parceled. writeToParcel and createFromParcel must keep the same field
 * order: two enum names, then three ints.
 */
package com.zalbedex.dataClasses

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.zalbedex.enums.EQuestionImageType
import com.zalbedex.enums.ETopicType

@Keep
class HintsDialogData(
    val eTopicType : ETopicType,
    val eQuestionImageType: EQuestionImageType,
    val isZoomHintUsed : Boolean = false,
    val isRevealMoreOfMaskHintUsed : Boolean = false,
    val isRemoveUnnecessaryLettersHintUsed : Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Enums are written by name and booleans as ints 1 or 0, so renaming an enum constant breaks
     * reading of data that was already parceled.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eTopicType.name)
        dest.writeString(eQuestionImageType.name)
        dest.writeInt(if(isZoomHintUsed) 1 else 0)
        dest.writeInt(if(isRevealMoreOfMaskHintUsed) 1 else 0)
        dest.writeInt(if(isRemoveUnnecessaryLettersHintUsed) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<HintsDialogData> {
        /**
         * Reads fields in write order. valueOf throws if a stored name matches no constant, and !!
         * throws on a null string. Any nonzero int reads as true.
         */
        override fun createFromParcel(parcel: Parcel): HintsDialogData {
            return HintsDialogData(
                eTopicType = ETopicType.valueOf(parcel.readString()!!),
                eQuestionImageType = EQuestionImageType.valueOf(parcel.readString()!!),
                isZoomHintUsed = parcel.readInt() != 0,
                isRevealMoreOfMaskHintUsed = parcel.readInt() != 0,
                isRemoveUnnecessaryLettersHintUsed = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<HintsDialogData?> {
            return arrayOfNulls(size)
        }
    }
}
