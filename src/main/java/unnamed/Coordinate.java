package unnamed;

public final class Coordinate {
	public FixedNumber latitude, longitude;

	public Coordinate(FixedNumber latitude, FixedNumber longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Whole arc-minutes, truncated toward zero, so both hemispheres show the same minute. For
	 * -0.51 degrees, the value scaled by 60 is -30.6, so this returns -30.
	 */
	private int latitudeMinutes()
	{
		return (int) (FixedNumber.truncate(latitude.multiply(60)).toLong());
	}

	private int longitudeMinutes() {
		return (int) (FixedNumber.truncate(longitude.multiply(60)).toLong());
	}

	private String formatLatitude()
	{
		// The degree part is taken from truncating division, and the minute part from the absolute
		// value mod 60. For -30 minutes this gives 0° 30' South.
		return new StringBuffer()
				.append(Math.abs(latitudeMinutes() / 60))
				.append("\u00b0 ")
				.append(Math.abs(latitudeMinutes()) % 60)
				.append("' ")
				.append(latitudeMinutes() < 0 ? "South" : "North")
				.toString();
	}

	private String formatLongitude() {
		return new StringBuffer()
				.append(Math.abs(longitudeMinutes() / 60))
				.append("\u00b0 ")
				.append(Math.abs(longitudeMinutes()) % 60)
				.append("' ")
				.append(longitudeMinutes() < 0 ? "West" : "East")
				.toString();
	}

	public final String toString() {
		return new StringBuffer()
				.append(formatLatitude())
				.append('\n')
				.append(formatLongitude())
				.toString();
	}

	/**
	 * Flat-earth estimate using 111111 metres per degree. The cosine of this point's latitude
	 * scales the longitude difference.
	 */
	public final FixedNumber distanceTo(Coordinate coordinate) {
		FixedNumber distance;
		FixedNumber eastWest;

		final long metresPerDegree = 111111;
		eastWest = FixedNumber.abs(longitude.subtract(coordinate.longitude).multiply(metresPerDegree)
				.multiply(FixedNumber.cos(FixedNumber.toRadians(latitude))));

		final FixedNumber northSouth = FixedNumber.abs(latitude.subtract(coordinate.latitude).multiply(metresPerDegree));

		distance = eastWest.multiply(eastWest).add(northSouth.multiply(northSouth));

		distance = FixedNumber.sqrt(distance);

		return distance;
	}
}
