/*
 * Holds one scan history record (a scanned code, its time, an optional item and brand, and
 * optional client contact fields) and builds display strings from those fields. The computed
 * properties model, clientName, clientEmailAddress and clientAddress join whichever raw fields
 * have text and pass the result through nullIfEmpty. The record can move as Serializable or
 * through a Parcel. writeToParcel and CREATOR read the fields positionally in the same order, so
 * adding, removing or moving a field means changing both together.
 */
package sk.cyvilia.vgsk_online.history

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.Date
import sk.cyvilia.vgsk_online.nullIfEmpty

/**
 * id, code and date default to 0, empty text and the moment of construction; all other fields may
 * be null.
 */
data class ScanHistoryItem(
    var id                : Int    = 0,
    var code              : String = "",
    var date              : Date   = Date(),
    var item              : String? = null,
    var brand             : String? = null,
    var clientFirstName   : String? = null,
    var clientLastName    : String? = null,
    var clientStreet      : String? = null,
    var clientHouseNumber : String? = null,
    var clientZip         : String? = null,
    var clientCity        : String? = null,
    var clientPhone       : String? = null,
    var clientEmail       : String? = null
) : Serializable, Parcelable
{
    // Brand comes before item, separated by ", ": brand "Acme" and item "Drill" give "Acme,
    // Drill". A part dropped by filterNotNull leaves no stray comma.
    val model : String?
        get() = arrayOf(brand.nullIfEmpty(), item.nullIfEmpty())
            .filterNotNull()
            .joinToString(", ")
            .trim()
            .nullIfEmpty()

    // Missing names become empty strings before formatting, and trim removes the leftover space:
    // first "Eva" with last null gives "Eva " and then "Eva".
    val clientName : String?
        get() = String.format("%s %s", clientFirstName ?: "", clientLastName ?: "").trim().nullIfEmpty()

    val clientEmailAddress : String?
        get()
        {
            val name = clientName
            val email = clientEmail

            return if (email.isNullOrEmpty())
                email
            else if (name.isNullOrEmpty())
                email
            else
                "\"$name\" <$email>"
        }

    // Orders the parts as city, street, house number and leaves out the zip. For example, "Nitra",
    // "Hlavna" and "5" give "Nitra, Hlavna 5", city alone gives "Nitra", and no city gives "Hlavna
    // 5".
    val clientAddress : String?
        get()
        {
            val buffer = StringBuilder("")

            if (!clientCity.isNullOrBlank())
                buffer.append(clientCity)

            // A comma is added only when city text is already in the buffer and a street or house
            // number will follow it, so the result never starts or ends with a comma.
            if (buffer.isNotEmpty())
            {
                if (clientStreet.isNullOrBlank())
                {
                    if (!clientHouseNumber.isNullOrBlank())
                        buffer.append(",")
                }
                else
                {
                    buffer.append(",")
                }
            }

            if (!clientStreet.isNullOrBlank())
                buffer.append(" $clientStreet")

            if (!clientHouseNumber.isNullOrBlank())
                buffer.append(" $clientHouseNumber")

            // trim removes the leading space that street or number add when no city came first.
            return buffer.toString().trim().nullIfEmpty()
        }

    // Only id and code are printed; client contact fields are left out of the text.
    override fun toString(): String
    {
        return "${javaClass.simpleName}(id=$id, code=$code)"
    }

    // Compares every constructor field, the same set that hashCode combines, so equal items also
    // hash alike.
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
            return true

        if (other !is ScanHistoryItem)
            return false

        if (id != other.id)
            return false

        if (code != other.code)
            return false

        if (date != other.date)
            return false

        if (item != other.item)
            return false

        if (brand != other.brand)
            return false

        if (clientFirstName != other.clientFirstName)
            return false

        if (clientLastName != other.clientLastName)
            return false

        if (clientStreet != other.clientStreet)
            return false

        if (clientHouseNumber != other.clientHouseNumber)
            return false

        if (clientZip != other.clientZip)
            return false

        if (clientCity != other.clientCity)
            return false

        if (clientPhone != other.clientPhone)
            return false

        if (clientEmail != other.clientEmail)
            return false

        return true
    }

    // Folds each field in declaration order with multiplier 31, counting a null as 0; Int overflow
    // simply wraps.
    override fun hashCode(): Int
    {
        var result = id
        result = 31 * result + code.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + (item?.hashCode() ?: 0)
        result = 31 * result + (brand?.hashCode() ?: 0)
        result = 31 * result + (clientFirstName?.hashCode() ?: 0)
        result = 31 * result + (clientLastName?.hashCode() ?: 0)
        result = 31 * result + (clientStreet?.hashCode() ?: 0)
        result = 31 * result + (clientHouseNumber?.hashCode() ?: 0)
        result = 31 * result + (clientZip?.hashCode() ?: 0)
        result = 31 * result + (clientCity?.hashCode() ?: 0)
        result = 31 * result + (clientPhone?.hashCode() ?: 0)
        result = 31 * result + (clientEmail?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int
    {
        return 0
    }

    // date goes through writeSerializable, while id and all text fields use their primitive
    // writers.
    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.writeInt(id)
        parcel.writeString(code)
        parcel.writeSerializable(date)
        parcel.writeString(item)
        parcel.writeString(brand)
        parcel.writeString(clientFirstName)
        parcel.writeString(clientLastName)
        parcel.writeString(clientStreet)
        parcel.writeString(clientHouseNumber)
        parcel.writeString(clientZip)
        parcel.writeString(clientCity)
        parcel.writeString(clientPhone)
        parcel.writeString(clientEmail)
    }

    companion object
    {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScanHistoryItem> {
            override fun createFromParcel(parcel: Parcel) : ScanHistoryItem
            {
                // Arguments are read in the order writeToParcel wrote them. code takes !! because
                // it is declared non-null and always written, and date is cast back from the
                // Serializable it was stored as.
                return ScanHistoryItem(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readSerializable() as Date,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ScanHistoryItem?>
            {
                return arrayOfNulls(size)
            }
        }
    }
}
