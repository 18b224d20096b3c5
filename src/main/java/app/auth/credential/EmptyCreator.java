/*
 * Rebuilds an EmptyUserInfo from a safe-parcel Parcel by walking past every field and returning a
 * new instance, so the payload's contents are ignored.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class EmptyCreator implements Parcelable.Creator
{
   @Override
   public final EmptyUserInfo createFromParcel(Parcel parcel)
   {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      while (parcel.dataPosition() < end)
      {
         int header = SafeParcelReader.readHeader(parcel);
         // The switch has only a default branch: every field id, known or not, is skipped by its
         // encoded size.
         switch (SafeParcelReader.getFieldId(header))
         {
            default:
               SafeParcelReader.skipUnknownField(parcel, header);
               break;
         }
      }
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new EmptyUserInfo();
   }

   @Override
   public final EmptyUserInfo[] newArray(int size) {
      return new EmptyUserInfo[size];
   }
}
