import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
* The short example: connect to the server on 127.0.0.1 at the port given,
* create a table, insert rows with a PreparedStatement and print what a
* query returns.
*/
public class Example
{
	public static void main(String[] args) throws Exception
	{
		Properties props = new Properties();
		props.put("user", "sa");
		props.put("password", "");
		Connection con = DriverManager.getConnection("jdbc:mssqlserver4:127.0.0.1:" + args[0], props);

		Statement st = con.createStatement();
		// The table fruit must not exist yet, or the create fails.
		st.executeUpdate("create table fruit (name varchar(20), price decimal(10,2))");
		PreparedStatement ps = con.prepareStatement("insert into fruit (name, price) values (?, ?)");
		String[] names = { "apple", "pear", "plum" };
		for (int i = 0; i < names.length; i++)
		{
			ps.setString(1, names[i]);
			// Prices are 1.25 times i + 1: 1.25, 2.50 and 3.75, so ordering by price prints apple,
			// pear, plum.
			ps.setBigDecimal(2, new java.math.BigDecimal("1.25").multiply(java.math.BigDecimal.valueOf(i + 1)));
			ps.executeUpdate();
		}

		ResultSet rs = st.executeQuery("select name, price from fruit order by price");
		while (rs.next())
			System.out.println(rs.getString("name") + " " + rs.getBigDecimal("price"));
		con.close();
	}
}
