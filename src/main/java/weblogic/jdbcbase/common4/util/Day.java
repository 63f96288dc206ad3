package weblogic.jdbcbase.common4.util;

import java.time.LocalDate;

/**
* A day of the Gregorian calendar that can be moved forwards and backwards.
*/
public class Day
{
	private LocalDate date = null;

	/**
	 * @param month 1 to 12
	 */
	public Day(int year, int month, int day)
	{
		// LocalDate.of throws DateTimeException for a day the month lacks, such as 30 February.
		date = LocalDate.of(year, month, day);
	}

	/**
	 * @param days the number of days to move, negative to go back
	 */
	public void advance(int days)
	{
		// LocalDate is immutable, so the result must be stored. Month and year ends roll over: 31
		// December advanced by 1 gives 1 January.
		date = date.plusDays(days);
	}

	public int getYear()
	{
		return date.getYear();
	}

	/** @return 1 to 12 */
	public int getMonth()
	{
		return date.getMonthValue();
	}

	public int getDay()
	{
		return date.getDayOfMonth();
	}
}
