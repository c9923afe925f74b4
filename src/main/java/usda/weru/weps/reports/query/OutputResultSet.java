/*
 * Loads the pipe-delimited run output file into an in-memory result set named "output", one row
 * per data line. The constructor registers each column's SQL type and, for numeric columns, a pair
 * of SI and US units. fill() reads the header to map file fields to columns and hands each cell to
 * handleColumn. handleColumn does one of three things: it splits the period field into dates or a
 * period number, copies text fields, or turns numbers into doubles. For numbers it applies the
 * metadata adjustments, converts to US units when asked, and sets the out-of-limit flag columns.
 * The table metadata is loaded once from the working directory and cached, so setWorkingDir must
 * come before the first fill.
 */
package usda.weru.weps.reports.query;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Date;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import usda.weru.util.ConversionCalculator;
import usda.weru.util.ConversionUnit;
import usda.weru.util.table.Column;
import usda.weru.util.table.DataAdjustment;
import usda.weru.util.table.DataLimit;
import usda.weru.util.table.WepsTableMeta;

/**
 * Column names are the file's header names with COLUMN_PREFIX added, so lookups in handleColumn
 * build the same prefixed form.
 */
public class OutputResultSet extends WepsResultSet {
	/**
	 * Path of the table metadata, resolved against workingDir; it supplies the per-column
	 * adjustments and limits used in handleColumn.
	 */
	private static final String PATH_META = "tables/detail.xml";
	private static final Logger LOGGER = Logger.getLogger(OutputResultSet.class);

	/**
	 * Left empty unless setWorkingDir is called before fill loads the metadata.
	 */
	private String workingDir = "";

	public static final String FILE_NAME = "gui1_data.out";
	public static final String NAME = "output";

	/**
	 * Every column name starts with this prefix, e.g. header field "pm10" becomes "output.pm10".
	 */
	public static final String COLUMN_PREFIX = NAME + ".";

	public static final String COLUMN_LINE = COLUMN_PREFIX + "line";
	public static final String COLUMN_KEY = COLUMN_PREFIX + "key";

	/**
	 * No column is registered under this name; fill maps the header field "sd ed mo yr" to it, and
	 * handleColumn spreads its text over the start date, end date and period columns.
	 */
	private static final String COLUMN_SDEDMOYR = COLUMN_PREFIX
			+ "sd ed mo yr";
	public static final String COLUMN_STARTDATE = COLUMN_PREFIX + "startdate";
	public static final String COLUMN_ENDDATE = COLUMN_PREFIX + "enddate";
	public static final String COLUMN_PERIOD = COLUMN_PREFIX + "period";

	public static final String COLUMN_OPERATION = COLUMN_PREFIX + "operation";

	public static final String COLUMN_CROP = COLUMN_PREFIX + "crop";

	public static final String COLUMN_AVE_NO_EVNT = COLUMN_PREFIX
			+ "ave_no_evnt";
	public static final String COLUMN_TOT_NO_EVNT = COLUMN_PREFIX
			+ "tot_no_evnt";
	public static final String COLUMN_GLOSS_PER_EVNT = COLUMN_PREFIX
			+ "gloss_per_evnt";
	public static final String COLUMN_NLOSS_PER_EVNT = COLUMN_PREFIX
			+ "nloss_per_evnt";
	public static final String COLUMN_GROSS_LOSS = COLUMN_PREFIX
			+ "gross_loss";
	public static final String COLUMN_TOT_LOSS = COLUMN_PREFIX + "tot_loss";
	public static final String COLUMN_CRPSALT = COLUMN_PREFIX + "crp_salt";
	public static final String COLUMN_SUSPEN = COLUMN_PREFIX + "suspen";
	public static final String COLUMN_PM10 = COLUMN_PREFIX + "pm10";
	public static final String COLUMN_CS1 = COLUMN_PREFIX + "cs1";
	public static final String COLUMN_CS2 = COLUMN_PREFIX + "cs2";
	public static final String COLUMN_CS3 = COLUMN_PREFIX + "cs3";
	public static final String COLUMN_CS4 = COLUMN_PREFIX + "cs4";
	public static final String COLUMN_SS1 = COLUMN_PREFIX + "ss1";
	public static final String COLUMN_SS2 = COLUMN_PREFIX + "ss2";
	public static final String COLUMN_SS3 = COLUMN_PREFIX + "ss3";
	public static final String COLUMN_SS4 = COLUMN_PREFIX + "ss4";
	public static final String COLUMN_PM1 = COLUMN_PREFIX + "pm1";
	public static final String COLUMN_PM2 = COLUMN_PREFIX + "pm2";
	public static final String COLUMN_PM3 = COLUMN_PREFIX + "pm3";
	public static final String COLUMN_PM4 = COLUMN_PREFIX + "pm4";
	public static final String COLUMN_SALT_LOSS = COLUMN_PREFIX + "salt_loss";
	public static final String COLUMN_LOSS_AREA = COLUMN_PREFIX + "loss_area";
	public static final String COLUMN_LOSS_FRAC = COLUMN_PREFIX + "loss_frac";
	public static final String COLUMN_SALT_DEP = COLUMN_PREFIX + "salt_dep";
	public static final String COLUMN_DEP_AREA = COLUMN_PREFIX + "dep_area";
	public static final String COLUMN_DEP_FRAC = COLUMN_PREFIX + "dep_frac";
	public static final String COLUMN_FLUX_RATE = COLUMN_PREFIX + "flux_rate";
	public static final String COLUMN_FLUX_AREA = COLUMN_PREFIX + "flux_area";
	public static final String COLUMN_FLUX_FRAC = COLUMN_PREFIX + "flux_frac";
	public static final String COLUMN_SHELT_AREA = COLUMN_PREFIX
			+ "shelt_area";
	public static final String COLUMN_SHELT_FRAC = COLUMN_PREFIX
			+ "shelt_frac";
	public static final String COLUMN_PRECIP = COLUMN_PREFIX + "precip";
	public static final String COLUMN_W_ENERGY = COLUMN_PREFIX + "w_energy";
	public static final String COLUMN_SNOW_COVER = COLUMN_PREFIX
			+ "snow_cover";
	public static final String COLUMN_L_CAN_COV = COLUMN_PREFIX + "l_can_cov";
	public static final String COLUMN_L_SIL_AREA = COLUMN_PREFIX
			+ "l_sil_area";
	public static final String COLUMN_L_ST_MASS = COLUMN_PREFIX + "l_st_mass";
	public static final String COLUMN_L_RT_MASS = COLUMN_PREFIX + "l_rt_mass";
	public static final String COLUMN_L_ST_HT = COLUMN_PREFIX + "l_st_ht";
	public static final String COLUMN_L_NO_STEM = COLUMN_PREFIX + "l_no_stem";
	public static final String COLUMN_D_FL_COV = COLUMN_PREFIX + "d_fl_cov";
	public static final String COLUMN_D_ST_SIL = COLUMN_PREFIX + "d_st_sil";
	public static final String COLUMN_D_FL_MASS = COLUMN_PREFIX + "d_fl_mass";
	public static final String COLUMN_D_ST_MASS = COLUMN_PREFIX + "d_st_mass";
	public static final String COLUMN_D_BG_MASS = COLUMN_PREFIX + "d_bg_mass";
	public static final String COLUMN_D_RT_MASS = COLUMN_PREFIX + "d_rt_mass";
	public static final String COLUMN_D_ST_HT = COLUMN_PREFIX + "d_st_ht";
	public static final String COLUMN_D_NO_STEM = COLUMN_PREFIX + "d_no_stem";
	public static final String COLUMN_B_F_FL_COV = COLUMN_PREFIX + "b_f_fl_cov";
	public static final String COLUMN_B_F_ST_SIL = COLUMN_PREFIX + "b_f_st_sil";
	public static final String COLUMN_B_M_FL_COV = COLUMN_PREFIX + "b_m_fl_cov";
	public static final String COLUMN_B_M_ST_SIL = COLUMN_PREFIX + "b_m_st_sil";
	public static final String COLUMN_B_M_BG_ALL = COLUMN_PREFIX + "b_m_bg_all";
	public static final String COLUMN_RDG_OR = COLUMN_PREFIX + "rdg_or";
	public static final String COLUMN_RDG_HT = COLUMN_PREFIX + "rdg_ht";
	public static final String COLUMN_RDG_SP = COLUMN_PREFIX + "rdg_sp";
	public static final String COLUMN_RR = COLUMN_PREFIX + "rr";
	public static final String COLUMN_SURF_84 = COLUMN_PREFIX + "surf_84";
	public static final String COLUMN_SURF_AS = COLUMN_PREFIX + "surf_AS";
	public static final String COLUMN_SURF_SURF_AG_DEN = COLUMN_PREFIX + "surf_ag_den";
	public static final String COLUMN_SURF_SURF_AG_CA = COLUMN_PREFIX + "surf_ag_CA";
	public static final String COLUMN_SURF_CRUST = COLUMN_PREFIX + "surf_crust";
	public static final String COLUMN_SURF_CRUST_AS = COLUMN_PREFIX + "crust_AS";
	public static final String COLUMN_SURF_CRUST_LM = COLUMN_PREFIX + "crust_LM";
	public static final String COLUMN_SURF_CRUST_THICK = COLUMN_PREFIX + "crust_thick";
	public static final String COLUMN_SURF_CRUST_DEN = COLUMN_PREFIX + "crust_den";
	public static final String COLUMN_SURF_CRUST_LF = COLUMN_PREFIX + "crust_LF";
	public static final String COLUMN_SURF_CRUST_CA = COLUMN_PREFIX + "crust_CA";

	/**
	 * Appended to a value column's name to form the names of its 0/1 flag columns, e.g.
	 * "output.pm10" + "output._lowerlimit". A flag is filled only when a column with that combined
	 * name was registered.
	 */
	public static final String COLUMN_LOWER_LIMIT = COLUMN_PREFIX + "_lowerlimit";
	public static final String COLUMN_UPPER_LIMIT = COLUMN_PREFIX + "_upperlimit";

	/**
	 * Columns must be registered here, before fill, because setRowValue and findColumn in
	 * handleColumn look them up by name. sUnits chooses the unit system (see isUSUnits) for all
	 * values this set reads.
	 */
	public OutputResultSet(WepsConnection con, String sDirectory, String sUnits)
			throws Exception {
		super(con);

		m_sDirectory = sDirectory;
		m_sUnits = sUnits;

		// Line and key come first; fill sets them itself rather than through handleColumn.
		addColumn(COLUMN_LINE, Types.INTEGER, 10, 0);
		addColumn(COLUMN_KEY, Types.CHAR, 1, 0);

		// These three come from the single "sd ed mo yr" field; which ones get a value depends on
		// the row's key.
		addColumn(COLUMN_STARTDATE, Types.DATE, 0, 0);
		addColumn(COLUMN_ENDDATE, Types.DATE, 0, 0);
		addColumn(COLUMN_PERIOD, Types.INTEGER, 10, 0);

		addColumn(COLUMN_OPERATION, Types.VARCHAR, 255, 0);

		addColumn(COLUMN_CROP, Types.VARCHAR, 255, 0);

		// Both maps are filled by the six-argument addColumn below, so they must exist before its
		// first call.
		c_siUnits = new HashMap<String, ConversionUnit>();
		c_usUnits = new HashMap<String, ConversionUnit>();
		
        // Only these five loss columns get lower and upper limit flag columns; other numeric
        // columns are read and converted, but their limits are never checked.
        addColumn(COLUMN_GROSS_LOSS, Types.DOUBLE, 10, 3, "kg/m^2", "t/ac");
        addColumn(COLUMN_GROSS_LOSS + COLUMN_LOWER_LIMIT, Types.INTEGER, 10, 0);
        addColumn(COLUMN_GROSS_LOSS + COLUMN_UPPER_LIMIT, Types.INTEGER, 10, 0);
        
        addColumn(COLUMN_TOT_LOSS, Types.DOUBLE, 10, 3, "kg/m^2", "t/ac");
        addColumn(COLUMN_TOT_LOSS + COLUMN_LOWER_LIMIT, Types.INTEGER, 10, 0);
        addColumn(COLUMN_TOT_LOSS + COLUMN_UPPER_LIMIT, Types.INTEGER, 10, 0);
        
        addColumn(COLUMN_CRPSALT, Types.DOUBLE, 10, 3, "kg/m^2", "t/ac");
        addColumn(COLUMN_CRPSALT + COLUMN_LOWER_LIMIT, Types.INTEGER, 10, 0);
        addColumn(COLUMN_CRPSALT + COLUMN_UPPER_LIMIT, Types.INTEGER, 10, 0);
        
        addColumn(COLUMN_SUSPEN, Types.DOUBLE, 10, 3, "kg/m^2", "t/ac");
        addColumn(COLUMN_SUSPEN + COLUMN_LOWER_LIMIT, Types.INTEGER, 10, 0);
        addColumn(COLUMN_SUSPEN + COLUMN_UPPER_LIMIT, Types.INTEGER, 10, 0);
        
        addColumn(COLUMN_PM10, Types.DOUBLE, 10, 3, "kg/m^2", "t/ac");
        addColumn(COLUMN_PM10 + COLUMN_LOWER_LIMIT, Types.INTEGER, 10, 0);
        addColumn(COLUMN_PM10 + COLUMN_UPPER_LIMIT, Types.INTEGER, 10, 0);
                
		// From here on, the six-argument overload records the SI and US unit for each column.
		// Columns with the same tag on both sides, such as "fraction", still go through the
		// conversion step in handleColumn.
		addColumn(COLUMN_AVE_NO_EVNT, Types.DOUBLE, 10, 3, "fraction", "fraction");
		addColumn(COLUMN_TOT_NO_EVNT, Types.DOUBLE, 10, 3, "fraction", "fraction");

		addColumn(COLUMN_GLOSS_PER_EVNT, Types.DOUBLE, 10, 3, "kg/m^2", "t/ac");
		addColumn(COLUMN_NLOSS_PER_EVNT, Types.DOUBLE, 10, 3, "kg/m^2", "t/ac");

		addColumn(COLUMN_CS1, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");
		addColumn(COLUMN_CS2, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");
		addColumn(COLUMN_CS3, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");
		addColumn(COLUMN_CS4, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");

		addColumn(COLUMN_SS1, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");
		addColumn(COLUMN_SS2, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");
		addColumn(COLUMN_SS3, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");
		addColumn(COLUMN_SS4, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");

		addColumn(COLUMN_PM1, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");
		addColumn(COLUMN_PM2, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");
		addColumn(COLUMN_PM3, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");
		addColumn(COLUMN_PM4, Types.DOUBLE, 10, 3, "kg/m", "tn/1000ft");

		addColumn(COLUMN_SALT_LOSS, Types.DOUBLE, 10, 3, "kg/m^2", "t/ac");
		addColumn(COLUMN_LOSS_AREA, Types.DOUBLE, 10, 3, "ha", "ac");
		addColumn(COLUMN_LOSS_FRAC, Types.DOUBLE, 10, 3, "fraction", "fraction");

		addColumn(COLUMN_SALT_DEP, Types.DOUBLE, 10, 3, "kg/m^2", "t/ac");
		addColumn(COLUMN_DEP_AREA, Types.DOUBLE, 10, 3, "ha", "ac");
		addColumn(COLUMN_DEP_FRAC, Types.DOUBLE, 10, 3, "fraction", "fraction");

		addColumn(COLUMN_FLUX_AREA, Types.DOUBLE, 10, 3, "ha", "ac");
		addColumn(COLUMN_FLUX_FRAC, Types.DOUBLE, 10, 3, "fraction", "fraction");

		addColumn(COLUMN_SHELT_AREA, Types.DOUBLE, 10, 3, "ha", "ac");
		addColumn(COLUMN_SHELT_FRAC, Types.DOUBLE, 10, 3, "fraction", "fraction");
		
		addColumn(COLUMN_PRECIP, Types.DOUBLE, 10, 3, "mm", "in");
		addColumn(COLUMN_W_ENERGY, Types.DOUBLE, 10, 3, "KJ/m^2/day", "KJ/m^2/day");
		addColumn(COLUMN_SNOW_COVER, Types.DOUBLE, 10, 3, "fraction", "fraction");

		addColumn(COLUMN_L_CAN_COV, Types.DOUBLE, 10, 3, "fraction", "fraction");
		addColumn(COLUMN_L_SIL_AREA, Types.DOUBLE, 10, 3, "fraction", "fraction");
		addColumn(COLUMN_L_ST_MASS, Types.DOUBLE, 10, 3, "kg/m^2", "lb/ac");
		addColumn(COLUMN_L_RT_MASS, Types.DOUBLE, 10, 3, "kg/m^2", "lb/ac");
		addColumn(COLUMN_L_ST_HT, Types.DOUBLE, 10, 3, "mm", "in");
		addColumn(COLUMN_L_NO_STEM, Types.DOUBLE, 10, 3, "#/m^2", "#/ac");

		addColumn(COLUMN_D_FL_COV, Types.DOUBLE, 10, 3, "fraction", "fraction");
		addColumn(COLUMN_D_ST_SIL, Types.DOUBLE, 10, 3, "fraction", "fraction");
		addColumn(COLUMN_D_FL_MASS, Types.DOUBLE, 10, 3, "kg/m^2", "lb/ac");
		addColumn(COLUMN_D_ST_MASS, Types.DOUBLE, 10, 3, "kg/m^2", "lb/ac");
		addColumn(COLUMN_D_BG_MASS, Types.DOUBLE, 10, 3, "kg/m^2", "lb/ac");
		addColumn(COLUMN_D_RT_MASS, Types.DOUBLE, 10, 3, "kg/m^2", "lb/ac");
		addColumn(COLUMN_D_ST_HT, Types.DOUBLE, 10, 3, "mm", "in");
		addColumn(COLUMN_D_NO_STEM, Types.DOUBLE, 10, 3, "#/m^2", "#/ac");

		addColumn(COLUMN_B_F_FL_COV, Types.DOUBLE, 10, 3, "fraction", "fraction");
		addColumn(COLUMN_B_F_ST_SIL, Types.DOUBLE, 10, 3, "fraction", "fraction");
		addColumn(COLUMN_B_M_FL_COV, Types.DOUBLE, 10, 3, "kg/m^2", "lb/ac");
		addColumn(COLUMN_B_M_ST_SIL, Types.DOUBLE, 10, 3, "kg/m^2", "lb/ac");
		addColumn(COLUMN_B_M_BG_ALL, Types.DOUBLE, 10, 3, "kg/m^2", "lb/ac");

		addColumn(COLUMN_RDG_OR, Types.DOUBLE, 10, 3, "degree", "degree");
		addColumn(COLUMN_RDG_HT, Types.DOUBLE, 10, 3, "mm", "in");
		addColumn(COLUMN_RDG_SP, Types.DOUBLE, 10, 3, "mm", "in");
		addColumn(COLUMN_RR, Types.DOUBLE, 10, 3, "mm", "in");

		addColumn(COLUMN_SURF_84, Types.DOUBLE, 10, 3, "fraction", "fraction");
		addColumn(COLUMN_SURF_AS, Types.DOUBLE, 10, 3, "ln(J/m^2)", "ln(J/m^2)");
		addColumn(COLUMN_SURF_SURF_AG_DEN, Types.DOUBLE, 10, 3, "Mg/m^3", "lb/ft^3");
		addColumn(COLUMN_SURF_SURF_AG_CA, Types.DOUBLE, 10, 3, "fraction", "fraction");

		addColumn(COLUMN_SURF_CRUST_AS, Types.DOUBLE, 10, 3, "ln(J/m^2)", "ln(J/m^2)");
		addColumn(COLUMN_SURF_CRUST, Types.DOUBLE, 10, 3, "fraction", "fraction");
		addColumn(COLUMN_SURF_CRUST_LM, Types.DOUBLE, 10, 3, "Mg/m^3", "lb/ft^3");
		addColumn(COLUMN_SURF_CRUST_THICK, Types.DOUBLE, 10, 3, "mm", "in");
		addColumn(COLUMN_SURF_CRUST_DEN, Types.DOUBLE, 10, 3, "Mg/m^3", "lb/ft^3");
		addColumn(COLUMN_SURF_CRUST_LF, Types.DOUBLE, 10, 3, "fraction", "fraction");
		addColumn(COLUMN_SURF_CRUST_CA, Types.DOUBLE, 10, 3, "1/m", "1/ft");

		
		
	}
	
	/**
	 * Looks up both unit tags first, so a bad tag stops the column from being registered at all.
	 * The constructor then fails with a generic "Unsupported units." exception, and the original
	 * cause is dropped.
	 */
	private void addColumn(String columnName, int type, int precision, int scale, String si, String us) throws Exception {
		try {
            ConversionUnit siUnit = ConversionCalculator.getUnitFromTag(si);
            ConversionUnit usUnit = ConversionCalculator.getUnitFromTag(us);
		    // Keyed by the prefixed column name, which is the same form handleColumn passes as
		    // tableColumn.
		    c_siUnits.put(columnName, siUnit);
		    c_usUnits.put(columnName, usUnit);
		    
		    addColumn(columnName, type, precision, scale);
		} catch (ConversionCalculator.UnitNotFoundException e ) {
		    throw new Exception("Unsupported units.");
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	public String m_sDirectory;
	public String m_sUnits;
	private Map<String, ConversionUnit> c_siUnits;
	private Map<String, ConversionUnit> c_usUnits;

	/**
	 * Only the exact, case-sensitive string "US" selects US units; any other value, including
	 * null, keeps SI values unconverted.
	 */
	protected boolean isUSUnits() {		
		return "US".equals(m_sUnits);
	}
	
    /**
     * Used only when fill first loads the metadata; changing it after that has no effect because
     * the metadata is cached.
     */
    public void setWorkingDir(String path) {
        workingDir = path;
    }

	/**
	 * Loaded lazily by the first fill call and kept for the life of this object.
	 */
	private WepsTableMeta c_meta;
	
	@Override
	public synchronized void fill() {					        
	    if (c_meta == null) {
	        c_meta = new WepsTableMeta();	        		        
	        File workDir = new File(workingDir);	        
	        File metaFile = new File(workDir, PATH_META); 
	        c_meta.fromFile(metaFile);
	        
	    }
	    
		// If the output file does not exist, fill returns quietly and the result set stays empty.
		File runDir = new File(m_sDirectory);
		File outputFile = new File(runDir, FILE_NAME);
		if (outputFile.exists()) {
			BufferedReader in = null;
			try {				
				in = new BufferedReader(new FileReader(outputFile));
				List<String> columns = new LinkedList<String>();
				// The first line is the header; its pipe-separated names give the column order for
				// every later line.
				String headerLine = in.readLine();
				if (headerLine == null) {
					// empty file.
					return;
				}

				String columnName;
				// The -1 limit keeps trailing empty fields, so a header ending in "|" yields a
				// final empty name. Data lines are split the same way, which keeps their counts
				// comparable.
				String[] headerParts = headerLine.split("\\|", -1);
				for (int i = 0; i < headerParts.length; i++) {
					columnName = headerParts[i].trim();
					columns.add(columnName);
				}

				// Position of the "key" field, whose one-letter value decides how the period field
				// is parsed.
				int keyIndex = columns.indexOf("key");
				
				// Counts only the rows accepted so far, so COLUMN_LINE numbers the rows from 1
				// with no gaps. Blank or mismatched lines are skipped and do not advance it.
				int lineIndex = 0;
				String line;
				while ((line = in.readLine()) != null) {
					// Blank lines are skipped without logging.
					if (line.trim().length() == 0) {
						continue;
					}

					String[] parts = line.split("\\|", -1);					
					// A line with a different field count than the header is logged and dropped
					// whole, rather than filled in partly.
					if (parts.length != columns.size()) {
						LOGGER.error("Mismatched column count.  Line: "
								+ lineIndex + " of file: "
								+ outputFile.getAbsolutePath());
						continue;
					}

					Object[] row = createNewRow(false);
					lineIndex++;
					setRowValue(row, OutputResultSet.COLUMN_LINE, lineIndex);
					
					String key = parts[keyIndex].trim();					
					setRowValue(row, OutputResultSet.COLUMN_KEY, key);
					
					// Starts at 1, so the first field is never passed to handleColumn.
					for (int i = 1; i < parts.length; i++) {
						columnName = columns.get(i);
						// Empty header names are skipped, such as the one produced by a trailing
						// "|".
						if (columnName.length() == 0) {
							continue;
						}
						
						String part = parts[i].trim();
												
						// A '+' in a header name becomes '_' in the column name, e.g. "a+b" gives
						// "output.a_b". The untouched header name is still passed along for the
						// metadata lookup.
						String tableColumn = OutputResultSet.COLUMN_PREFIX + columnName.replace('+', '_');																													
						
						handleColumn(row, key, tableColumn, columnName, part);
					}

					// The row is added even if some cells failed to parse; those columns keep the
					// value createNewRow gave them.
					addRow(row);
				}
			} catch (IOException ioe) {
				// A read error stops the whole loop, but rows added before it stay in the result
				// set.
				LOGGER.error("Error reading output file: "
						+ outputFile.getAbsolutePath(), ioe);
			} finally {
				// Closed in finally so the reader is released on normal end, on an empty file, and
				// after a read error.
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						LOGGER.error("Error closing output file: "
								+ outputFile.getAbsolutePath(), e);
					}
				}
			}
		}
	}
	
    /**
     * MessageFormat parse returns each {n} as a String, which handleColumn trims and turns into an
     * int. For example, "1-15/3/2" gives start 1, end 15, month 3, year 2.
     */
    private static final MessageFormat FORMAT_PERIODDATES = new MessageFormat(
            "{0}-{1}/{2}/{3}");
    private static final MessageFormat FORMAT_ROTATIONYEARPERIOD = new MessageFormat(
            "Rot. yr:{0}");
    private static final MessageFormat FORMAT_MONTHPERIOD = new MessageFormat(
            "Month:{0}");
    private static final MessageFormat FORMAT_YEARPERIOD = new MessageFormat(
            "Year:{0}");
	
	/**
	 * tableColumn is the prefixed name used for row and unit lookups, and columnName is the raw
	 * header name used for the metadata lookup. Parse failures are logged or ignored per cell, so
	 * one bad cell never drops the row.
	 */
	private void handleColumn(Object[] row, String key, String tableColumn, String columnName, String text) {					    	    	    	    
		assert tableColumn.contains(".") : "error: wrong value passed into handleColumn for tableColumn.";		
				
		// The period field is read by key: "P" gives start and end dates, while "Y", "m" and "y"
		// give a period number. Any other key leaves all three columns unset.
		if (OutputResultSet.COLUMN_SDEDMOYR.equals(tableColumn)) {
	          if ("P".equals(key)) {
	              try {
	                  Object[] parts = FORMAT_PERIODDATES.parse(text);
	                  int start = Integer.valueOf(parts[0].toString().trim())
	                          .intValue();
	                  int end = Integer.valueOf(parts[1].toString().trim())
	                          .intValue();
	                  int month = Integer.valueOf(parts[2].toString().trim())
	                          .intValue();
	                  // Calendar months count from zero, so month 3 in the file becomes index 2
	                  // (March).
	                  month--;
	                  int year = Integer.valueOf(parts[3].toString().trim())
	                          .intValue();
	                  // getInstance starts from the current time, and set changes only year, month
	                  // and day. The stored dates therefore keep the current time of day.
	                  Calendar cal = Calendar.getInstance();
	                  // The day comes from the start field, e.g. "1-15/3/2" sets day 1 here and
	                  // day 15 for the end date below, both in the same month and year.
	                  cal.set(year, month, start);
	                  setRowValue(row, OutputResultSet.COLUMN_STARTDATE, new Date(
	                          cal.getTimeInMillis()));

	                  // The same Calendar is reused, and only the day changes between the start
	                  // date and the end date.
	                  cal.set(year, month, end);
	                  setRowValue(row, OutputResultSet.COLUMN_ENDDATE, new Date(
	                          cal.getTimeInMillis()));
	              } catch (ParseException pe) {
	                  LOGGER.error("Error parsing period date: "
	                          + text, pe);
	              }
	          } else if ("Y".equals(key)) {
	              // For key "Y", text such as "Rot. yr:3" stores period 3. The "m" and "y"
	              // branches below do the same with "Month:" and "Year:".
	              try {
	                  Object[] parts = FORMAT_ROTATIONYEARPERIOD.parse(text);
	                  Integer period = Integer.valueOf(parts[0].toString().trim());
	                  setRowValue(row, OutputResultSet.COLUMN_PERIOD, period);
	              } catch (ParseException pe) {
	                  LOGGER.error("Error parsing rotation year period: "
	                          + text, pe);
	              }
	          } else if ("m".equals(key)) {
	              try {
	                  Object[] parts = FORMAT_MONTHPERIOD.parse(text);
	                  Integer period = Integer.valueOf(parts[0].toString().trim());
	                  setRowValue(row, OutputResultSet.COLUMN_PERIOD, period);
	              } catch (ParseException pe) {
	                  LOGGER.error("Error parsing rotation year period: "
	                          + text, pe);
	              }
	          } else if ("y".equals(key)) {
	              try {
	                  Object[] parts = FORMAT_YEARPERIOD.parse(text);
	                  Integer period = Integer.valueOf(parts[0].toString().trim());
	                  setRowValue(row, OutputResultSet.COLUMN_PERIOD, period);
	              } catch (ParseException pe) {
	                  LOGGER.error("Error parsing rotation year period: "
	                          + text, pe);
	              }	              
	          }
		} else if (OutputResultSet.COLUMN_OPERATION.equals(tableColumn)) {
            // Empty text leaves the column unset instead of storing an empty string.
            if (text != null && text.length() > 0) {
                setRowValue(row, OutputResultSet.COLUMN_OPERATION, text);
            }
		} else if (OutputResultSet.COLUMN_CROP.equals(tableColumn)) {
            if (text != null && text.length() > 0) {
                setRowValue(row, OutputResultSet.COLUMN_CROP, text);
            }
		} else {
			try {
				// Every other field is treated as a number; blank or non-numeric text throws
				// NumberFormatException, which is caught below and leaves the column unset.
				Double value = Double.valueOf(text);
				
				// Metadata is looked up by the raw header name, not the prefixed one. The
				// adjustments run in list order, each taking the previous result.
				Column column = c_meta.getColumn(columnName);
				if (column != null && column.getAdjustmentList()!=null) {
					for (DataAdjustment adjust: column.getAdjustmentList()) {
						value = (Double) adjust.adjust(value);						
					}
				}
				
				// Conversion applies only to columns registered with units, and runs after the
				// adjustments. This means metadata adjustments always work on SI values.
				if (isUSUnits() && c_siUnits.containsKey(tableColumn) ) {							
					ConversionUnit siUnit = c_siUnits.get(tableColumn);										
					ConversionUnit usUnit = c_usUnits.get(tableColumn);
										
                    value = ConversionCalculator.convert(value.doubleValue(), siUnit, usUnit);
				}
				
																				
				// trying to avoid -0.0
				if ( Math.abs( value.doubleValue() )  == 0.0 ) {
					value = Double.valueOf(0.0);
				}
				
				// The value is stored before the limits are checked, so an exception in the limit
				// code still leaves the number in the row.
				setRowValue(row, tableColumn, value);
				
                if (column!=null) {
                    // Limits are chosen by the active unit system, so they are compared with the
                    // value after any conversion.
                    DataLimit limit = column.getLimit(  isUSUnits() ? "US" : "SI");		
                    if (limit!=null)
                    {
                        // A flag is written only when its column is registered; it is 1 when the
                        // value is outside the bound and 0 otherwise. For example, pm10 has flag
                        // columns, but precip does not.
                        if (findColumn(tableColumn+OutputResultSet.COLUMN_LOWER_LIMIT)>0) {
                            if (limit.outsideLowerBound(value)) {
                                setRowValue(row, tableColumn+OutputResultSet.COLUMN_LOWER_LIMIT,Integer.valueOf(1));
                            }
                            else
                                setRowValue(row, tableColumn+OutputResultSet.COLUMN_LOWER_LIMIT,Integer.valueOf(0));
                        }
                        
                        // Checked separately from the lower flag, so one value can set both flags.
                        if (limit != null && findColumn(tableColumn+OutputResultSet.COLUMN_UPPER_LIMIT)>0) {
                            if (limit.outsideUpperBound(value)) {
                                setRowValue(row, tableColumn+OutputResultSet.COLUMN_UPPER_LIMIT,Integer.valueOf(1));
                            }
                            else
                                setRowValue(row, tableColumn+OutputResultSet.COLUMN_UPPER_LIMIT,Integer.valueOf(0));                                        
                        }   
                    }
                
                }

                				
			} catch (NumberFormatException nfe) {
				// not a double column - skip for now.
			} catch (ConversionCalculator.ConversionNotFoundException cnfe) {
			    // stop trying to continue - broken conversion.
			    LOGGER.error("Error converting value.", cnfe);
			} catch (Exception e) {
				// skip.
			}
		}
	}
}
