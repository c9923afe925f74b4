package ralmelor;

import usda.weru.util.Binaries;
import usda.weru.weps.reports.query.ConfidenceIntervalResultSet;
import usda.weru.weps.reports.query.HarvestsResultSet;
import usda.weru.weps.reports.query.ManagementResultSet;
import usda.weru.weps.reports.query.OutputResultSet;
import usda.weru.weps.reports.query.RunsResultSet;
import usda.weru.weps.reports.query.SciEnergyResultSet;
import usda.weru.weps.reports.query.StirEnergyResultSet;
import usda.weru.weps.reports.query.WepsConnection;

public class RalmeLor
{
	/**
	 * Stays the empty string until setInputDirectory is called; every loader reads it at call
	 * time.
	 */
	private String m_sInputDirectory = "";
	private static final String DETAIL_SOURCE = "/ralmelor/detail.xml"; 
	private static final String PATH_META = "tables/detail.xml";
	
	/**
	 * 
	 * @param sInputDirectory	the path to the directory containing the WEPS results.
	 * @return					always true
	 */
	public boolean setInputDirectory(String sInputDirectory)
	{
		m_sInputDirectory = sInputDirectory;
		return true;
	}
	
	/**
	 * Read by every loader when it builds its result set; it stays null unless set before loading.
	 */
	public String m_sUnits;
	WepsConnection m_con;

    

	/**
	 * 
	 * @param con	The connection that will be populated with report data.
	 */
	public RalmeLor(WepsConnection con)
	{
		m_con = con;
	}
	
    /**
     * Loads all WEPS input and output files.
     * @param  path		working directory
     * @param  stdfilename the name of the standard output filename
     * @param  version the weps version
     * @return true if loading succeeded, false if an exception occurred
     */
	public boolean loadFiles(String path, String stdfilename, String version)
	{
		return loadFiles(path, stdfilename, version, 1);
	}
	
	/**
	 * 
	 * @param path	working directory
	 * @param stdfilename	name of standard output filename
	 * @param version	weps version
	 * @param conversionFactor	a conversion factor
	 * @return	true if loading succeeded, false if an exception occurred.
	 */
	public boolean loadFiles(String path, String stdfilename, String version, double conversionFactor)
	{
		try
		{
			// Steps run in this order, and the first exception stops the rest, so result sets
			// filled before it stay in the connection while later ones are never loaded.
			loadConfidenceIntervalResultSet();
			loadHarvestsResultSet(version);
			loadManagementResultSet();
			// This loader prints its own exceptions, then passes them on, so a failure here also
			// makes this method return false.
			loadOutputResultSet(path);
			loadRunsResultSet(stdfilename);
			loadSciEnergyResultSet();
			loadStirEnergyResultSet(conversionFactor);
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
    
    /**
     * Loads all WEPS input and output files.
     * @param path	working directory
     * @return true if loading succeeded, false if an exception occurred
     */
	public boolean loadFiles(String path)
	{
		// Uses stdout.txt as the standard output name, an empty version and a factor of 1.
		return loadFiles(path, "stdout.txt", "", 1);
	}
	
	/**
	 * Loads the confidence interval data.
	 */
	public void loadConfidenceIntervalResultSet()
	{
		ConfidenceIntervalResultSet resultset = new ConfidenceIntervalResultSet(m_con, m_sInputDirectory, m_sUnits);
		resultset.fill();
	}
	
	/**
	 * Loads the harvests data.
	 * @param version	WEPS version
	 */
	public void loadHarvestsResultSet(String version)
	{
		HarvestsResultSet resultset = new HarvestsResultSet(m_con, m_sInputDirectory, m_sUnits, version);
		resultset.fill();
	}
	
	/**
	 * Loads the management data.
	 */
	public void loadManagementResultSet()
	{
		ManagementResultSet resultset = new ManagementResultSet(m_con, m_sInputDirectory, m_sUnits);
		resultset.fill();
	}
	
	/**
	 * Unpacks the detail metadata into the working directory and loads the output data.
	 * An exception is printed, then thrown again wrapped in a RuntimeException.
	 * @param path the working directory
	 */
	public void loadOutputResultSet(String path)
	{
		try
		{
			// Copies the bundled detail metadata to tables/detail.xml under the working directory
			// before the output result set is built, replacing nothing if unpacking throws, since
			// the catch below skips filling.
			Binaries.unpackResourceAbsolute(DETAIL_SOURCE, path + "/" + PATH_META);
			OutputResultSet resultset = new OutputResultSet(m_con, m_sInputDirectory, m_sUnits);
			resultset.setWorkingDir(path);
			resultset.fill();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Error parsing output result set in gui1_data.out");
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Loads the runs data.
	 * @param stdfilename	the name of the standard output filename
	 */
	public void loadRunsResultSet(String stdfilename)
	{
		RunsResultSet resultset = new RunsResultSet(m_con, m_sInputDirectory, m_sUnits, stdfilename);
		resultset.fill();
	}
	
	/**
	 * Loads the SCI energy data.
	 */
	public void loadSciEnergyResultSet()
	{
		SciEnergyResultSet resultset = new SciEnergyResultSet(m_con, m_sInputDirectory, m_sUnits);
		resultset.fill();
	}
	
   
    
	/**
	 * Loads the STIR energy data.
	 * @param conversionFactor	conversion factor passed to the result set
	 */
    public void loadStirEnergyResultSet(double conversionFactor)
    {
    	StirEnergyResultSet resultset = new StirEnergyResultSet(m_con, m_sInputDirectory, m_sUnits, conversionFactor);
    	resultset.fill();
    }
	
	/**
	 * Test driver
	 * @param args	args[0] should be input directory, args[1] the working directory.
	 */
	public static void main(String[] args)
	{
		String sUsage = "usage: ralmelor [options] infolder\n" +
						"Working dir path \n\n";
		
		
		WepsConnection con = new WepsConnection();
		RalmeLor reportdata = new RalmeLor(con);
		// Connection and report object are built before the argument check, so usage is printed
		// only after both exist.
		if (args.length < 2)
		{
			System.out.println(sUsage);
			return;
		}
		String sInputDirectory = args[0];
		if (!reportdata.setInputDirectory(sInputDirectory))
		{
			System.out.println("error: input directory doesn't exist.");
			return;
		}
		reportdata.m_sUnits = "US";
		
		// The success flag is ignored; the connection is printed whatever was loaded.
		reportdata.loadFiles(args[1]);
		System.out.println(con.toString());
	}
}
