/*
 * Parcelable holder of a tab type and a boolean, rebuilt from a Parcel through CREATOR.
 */
package com.garbenor.migraineapp.view.activity.parcels;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbenor.migraineapp.view.adapter.TabType;

public class WeatherForecastActivityDTO implements Parcelable {

  public static final Creator<WeatherForecastActivityDTO> CREATOR = new Creator<WeatherForecastActivityDTO>() {
    @Override
    public WeatherForecastActivityDTO createFromParcel(Parcel in) {
      return new WeatherForecastActivityDTO(in);
    }

    @Override
    public WeatherForecastActivityDTO[] newArray(int size) {
      return new WeatherForecastActivityDTO[size];
    }
  };
  private TabType tabType;
  private boolean flag;

  protected WeatherForecastActivityDTO(Parcel in) {
    int tmpTabType = in.readInt();
    // -1 stands for a null tab; any other int is an ordinal, so TabType's constant order must
    // match between the writer and the reader.
    tabType = tmpTabType == -1 ? null : TabType.values()[tmpTabType];
    // Fields are read in the same order that writeToParcel writes them.
    flag = in.readByte() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(tabType == null ? -1 : tabType.ordinal());
    dest.writeByte((byte) (flag ? 1 : 0));
  }
}
