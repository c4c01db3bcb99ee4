package com.lorlezo.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import com.lorlezo.core.logger.Logger;
import com.lorlezo.core.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * Data Access Object Class.
 * 
 * Make most of CRUD operation easy.
 * The class<code>T</code> may have the fields
 * " TABLE " which is "table name" (the simple class name is used otherwise) and 
 * " PRIMARY_KEY " which is name of unique index field in the class T,
 * needed for update and delete.
 * 
 * 
 * You can still use <code>execute(SQL)</code> without structured Dao Class.
 * </pre>
 * @param <T>
 */
public class Dao<T> extends SQLiteOpenHelper {
	public static final int CREATE_FORCE = 10;
	public static final int CREATE_IF_NOT_EXIST=11;
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DAY_FORMAT = "yyyy-MM-dd";
	private String dbName="";
	private Context context;
	private String tableName;
	private Class<T> clzz;
	private static final Logger log=Logger.getLogger(Dao.class);
	/**
	 * <pre>
	 * Primary Data Access Class.
	 * </pre>
	 * @param context Context
	 * @param c The Class of Data Transfer Object(DTO) 
	 * @param dbName database file name
	 * @param version database version
	 */
	public Dao(Context context,Class<T> c,String dbName,int version){
		// The helper takes the name and version, but the other methods open their own connections
		// through the context and close them after each call.
		super(context, dbName, null, version);
		this.dbName=dbName;
		this.context=context;
		this.tableName=getTableName(c);
		this.clzz=c;
	}

	/**
	 * The schema is built through createTable, so opening the helper creates no tables and a
	 * version change runs no migration.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	/**
	 * <pre>
	 * Delete Database Whose Name is 'dbName'
	 * </pre>
	 */
	public void deleteDatabase(){
		context.deleteDatabase(dbName);
	}
	/**
	 * <pre>
	 * Delete a Database 'databaseName' 
	 * </pre>
	 * @param databaseName
	 */
	public void deleteDatabase(String databaseName){
		context.deleteDatabase(databaseName);
	}
	
	/**
	 * Uses the public static String TABLE when present and non-empty, otherwise the class name
	 * after the last dot, e.g. "a.b.Foo" gives "Foo" and "a.b.Outer$Inner" gives "Outer$Inner".
	 */
	private String getTableName(Class<T> c){
		String tableName="";
		if(c!=null){

			try {
				Field f = c.getField("TABLE");
				if(f!=null){
					tableName=(String)f.get(null);
				}
			} catch (Exception e) {
				
			}
			if(Utils.isEmpyOrNull(tableName)){
				tableName = c.getName();
				int i = tableName.lastIndexOf(".");
				if(i!=-1){
					tableName=tableName.substring(i+1);
				}
			}

		}
		return tableName;
	}
	/**
	 * list all record of T from table TABLE
	 * @return list
	 */
	public List<T> getAllDtoList(){
		String sql="SELECT * FROM "+this.tableName;
		return getDtoList(sql);
	}
	/**
	 * list record matched to SQL
	 * @param sql 
	 * @return list
	 */
	public List<T> getDtoList(String sql){
		List<T> ret=new ArrayList<T>();
		SQLiteDatabase db=context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	
		Cursor cur=db.rawQuery(sql, null);
		int colCount=cur.getColumnCount();
		String colNames[]=new String[colCount];
		for(int i=0; i< colCount;i++){
			colNames[i]= cur.getColumnName(i);
		}
		while(cur.moveToNext()){
			try {
				// T needs an accessible no-argument constructor; an inaccessible one surfaces as a
				// NullPointerException below.
				T t = clzz.newInstance();
				for(int i=0; i< colNames.length; i++){
					String fName = colNames[i];
					// Each result column must match a declared field name and a public setter,
					// e.g. column "name" needs field name and setName(type of name).
					String mName="set"+Utils.capitalize(fName);
					try {
						Field f = clzz.getDeclaredField(fName);
						Method m = clzz.getMethod(mName, new Class[]{f.getType()});
						Object o = null; 
						if(com.lorlezo.core.reflection.Field.isInteger(f)) {
							o = cur.getInt(cur.getColumnIndex(fName));
						} else if(com.lorlezo.core.reflection.Field.isDouble(f)){
							o = cur.getDouble(cur.getColumnIndex(fName));
						} else if(com.lorlezo.core.reflection.Field.isFloat(f)){
							o = cur.getFloat(cur.getColumnIndex(fName));
						} else if(com.lorlezo.core.reflection.Field.isLogicalBoolean(f)){
							o = Boolean.parseBoolean(cur.getString(cur.getColumnIndex(fName)));
						} else if(com.lorlezo.core.reflection.Field.isDate(f)){
							String d = cur.getString(cur.getColumnIndex(fName));
							// A NULL date column passes null to the setter; unparseable text is
							// reported as a NullPointerException.
							if(d!=null){
								String format=DATE_FORMAT;
								try{
									o=Utils.parse(format, d);
								}catch(Exception e){
									throw new NullPointerException("["+d+"] doesn't match "+format);
								}
							}
						} else if(com.lorlezo.core.reflection.Field.isString(f)) {
							o=cur.getString(cur.getColumnIndex(fName));
						} else {
							throw new NullPointerException(f+" is not a mapping type ");
						}
						m.invoke(t, o);
					}catch(SecurityException e){
						e.printStackTrace();
					}catch (NoSuchFieldException e) {
						throw new NullPointerException(clzz+" has not field "+fName);
					} catch (NoSuchMethodException e) {
						throw new NullPointerException(clzz+" has not "+mName);
					} catch (IllegalArgumentException e) {
						throw new NullPointerException(clzz+" ");
					} catch (InvocationTargetException e) {
						throw new NullPointerException(e.getMessage());
					}
					
				}
				ret.add(t);
			} catch (IllegalAccessException e) {
				throw new NullPointerException(clzz+" has not default constructor");
			} catch (InstantiationException e) {
				throw new NullPointerException(clzz+" can not be instantiated");
			}

		}
		cur.close();
		db.close();
		return ret;
	}
	/**
	 * if the return value is true, the database has the table
	 * @return true/false
	 */
	public boolean tableExists(){
		return tableExists(this.tableName);
	}
	/**
	 * if the return value is true, the database has the table named tableName 
	 * @param tableName
	 * @return true/false
	 */
	public boolean tableExists(String tableName){
		// The table name is bound as a parameter rather than concatenated into the query.
		String sql="SELECT name FROM sqlite_master WHERE type='table' and name=?";
		SQLiteDatabase db=context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		Cursor cur=db.rawQuery(sql,new String[]{tableName});
		int count = cur.getCount();
		cur.close();
		db.close();
		return (count>0);
	}
	/**
	 * execute SQL, if you want to use not structured SQL query, use this.
	 * @param sql
	 */
	public void execute(String sql){
		execute(sql,false);
	}
	
	/**
	 * With a listener, begin, commit and rollback callbacks reach it; setTransactionSuccessful
	 * before endTransaction makes the end commit.
	 */
	public void execute(String sql,SQLiteTransactionListener listener){
		SQLiteDatabase db = context.openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try{
			if (listener!=null){
				db.beginTransactionWithListener(listener);
				try{
					db.execSQL(sql);
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
			}else{
				db.execSQL(sql);
			}
		}finally{
			db.close();
		}
	}
	/**
	 * execute SQL, if you want to use not structured SQL query, use this.
	 * @param sql
	 * @param transactional if true use transaction otherwise, does not use.
	 */
	public void execute(String sql,boolean transactional){
		SQLiteDatabase db = context.openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try{
			if (transactional){
				db.beginTransaction();
				try{
					db.execSQL(sql);
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
			}else{
				db.execSQL(sql);
			}
		}finally{
			db.close();
		}
	}
	/**
	 * execute SQL statement. if the statement has '?' args, the '?' will be bindArgs with bindArgs
	 * @param sql
	 * @param bindArgs
	 */
	public void execute(String sql, Object... bindArgs) {
		execute(false,sql,bindArgs);		
	}
	/**
	 * execute SQL statement. if the statement has '?' args, the '?' will be bindArgs with bindArgs
	 * @param transactional
	 * @param sql
	 * @param bindArgs
	 */
	public void execute(boolean transactional,String sql, Object... bindArgs) {
		SQLiteDatabase db = context.openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try{
			if (transactional){
				db.beginTransaction();
				try{
					db.execSQL(sql,bindArgs);
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
			}else{
				db.execSQL(sql,bindArgs);
			}
		}finally{
			db.close();
		}
	}
	
	/**
	 * Integer fields map to INTEGER; strings, booleans and dates to TEXT, matching how they are
	 * written and read back; every other type, such as double or float, maps to NUMERIC.
	 */
	private String getType(Field m){
		String type;
		if(com.lorlezo.core.reflection.Field.isInteger(m)){
			type="INTEGER";
		}else if(com.lorlezo.core.reflection.Field.isString(m) ||
				 com.lorlezo.core.reflection.Field.isLogicalBoolean(m) ||
				 com.lorlezo.core.reflection.Field.isDate(m))
		{
			type="TEXT";
		}else{
			type="NUMERIC";
		}
		return type;
	}
	/**
	 * create Table from <code>T</code>
	 */
	public void createTable(){
		String sql = "CREATE TABLE IF NOT EXISTS "+this.tableName+"(";
		Field[] fields = this.clzz.getDeclaredFields();
		String primaryKeyField = getPrimaryKeyField();
		String autoIncrementStr="";
		if(isAutoInc()){
			// SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY column.
			autoIncrementStr="AUTOINCREMENT";
		}

		
		for(int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			// Only fields with a public no-argument getter, "is" for booleans, become columns;
			// others are skipped silently.
			String mName = "get" + Utils.capitalize(f.getName());
			try {
				if(com.lorlezo.core.reflection.Field.isLogicalBoolean(f)){
					mName="is" + Utils.capitalize(f.getName());
				}
				Method m = this.clzz.getMethod(mName, (Class<?>[])null); 					
				if(m!=null) {	
					String fName = f.getName();
					if(primaryKeyField.length() > 0 && fName.equals(primaryKeyField)){						
						sql += fName+" "+ getType(f)+" PRIMARY KEY "+autoIncrementStr+",";						
					} else {
						sql += fName+" "+ getType(f)+",";
					}
				}
			} catch(Exception ignore) {
			}
		}
		// Replaces the last trailing comma with the closing parenthesis, e.g. "(id INTEGER,name
		// TEXT," becomes "(id INTEGER,name TEXT)". With no mapped field, lastIndexOf gives -1 and
		// substring throws.
		sql = sql.substring(0,sql.lastIndexOf(","))+")";
		
		if(log.isDebugEnabled()){
			log.debug("CREATE: "+sql);
		}
		this.execute(sql);
	}
	/**
	 * Does nothing.
	 * @deprecated drop and create the table instead.
	 */
	@Deprecated
	public void alterTable(){
	}
	/**
	 * drop this table <code>T</code> TABLE.
	 */
	public void dropTable(){
		String sql="DROP TABLE "+this.tableName;
		this.execute(sql);
	}
	/**
	 * drop a table which named 'tableName'
	 * @param tableName
	 */
	public void dropTable(String tableName){
		String sql="DROP TABLE "+tableName;
		this.execute(sql);
	}
	
	/**
	 * Reads the public static String PRIMARY_KEY; if it is missing or unreadable the result is
	 * empty and createTable marks no column as key.
	 */
	private String getPrimaryKeyField(){
		String ret="";
		try{
			Field f = this.clzz.getField("PRIMARY_KEY");
			ret = (String) f.get(null);
		}catch (Exception ignore){}
		
		return ret;
	}
	/**
	 * True only when T declares a public static boolean AUTOINCREMENT set to true.
	 */
	private boolean isAutoInc(){
		try {
			Field f = this.clzz.getField("AUTOINCREMENT");
			boolean autoI = f.getBoolean(null);
			if(autoI){
				return true;
			}
		} catch (Exception ignore){}
		
		return false;
		
	}
	
	private String getInsertSql(T el){
		Class<?> clzz = el.getClass();
		Field[] fields = clzz.getDeclaredFields();
		String fNames="";
		String fValues="";
		for(int i=0; i< fields.length; i++){
			Field f = fields[i];
			String mName="get"+Utils.capitalize(f.getName());
			try {
				com.lorlezo.core.reflection.Field field = new com.lorlezo.core.reflection.Field(el,f.getName());
				if(field.isLogicalBoolean()){
					mName="is"+Utils.capitalize(f.getName());
				}
				Method m = clzz.getMethod(mName, (Class<?>[])null);
				m.setAccessible(true);
				String fN = f.getName();
				// An auto-increment primary key is left out of the column list, so SQLite assigns
				// the value; writing it here would override the generated key.
				if(fN.equals(getPrimaryKeyField()) && isAutoInc() ){
					continue;
				}
				Object val = m.invoke(el, (Object[])null);
				String fVal;
				if(val!=null){
					// single quotes are doubled so the value stays a literal
					fVal = "'" + String.valueOf(val).replace("'", "''") + "'";
					// Dates are rewritten in DATE_FORMAT so that getDtoList can parse them back
					// with the same pattern; the quoted String.valueOf form above is discarded for
					// them.
					if(com.lorlezo.core.reflection.Field.isDate(f)){
						fVal = "'"+Utils.format((Date)val, DATE_FORMAT)+"'";
					}
				}else{
					fVal="null";
				}
				fNames+=f.getName()+",";
				fValues+=fVal+",";
			} catch (Exception ignore) {
			}
		}
		// Strips the trailing comma, e.g. "a,b," becomes "a,b". If no field had a usable getter
		// there is no comma, and substring(0,-1) throws StringIndexOutOfBoundsException.
		fNames=fNames.substring(0, fNames.lastIndexOf(","));
		fValues=fValues.substring(0, fValues.lastIndexOf(","));
		
		String sql="INSERT INTO "+this.tableName+"("+fNames+") VALUES("+fValues+")";
		return sql;
	}
	/**
	 * insert <code>T</code> object into the database's table TABLE
	 * @param el <code>T</code> object
	 * @param transactional if true use transaction otherwise, does not use.
	 */
	public void insert(T el,boolean transactional){
		String sql=getInsertSql(el);
		
		this.execute(sql,transactional);		
	}
	/**
	 * insert <code>T</code> object into the database's table TABLE with SQLiteTransactionListener
	 * @param el <code>T</code> object
	 * @param transactionListener the SQLiteTransactionListener object
	 */
	public void insert(T el,SQLiteTransactionListener transactionListener){
		String sql=getInsertSql(el);
		this.execute(sql,transactionListener);		
	}
	/**
	 * insert <code>T</code> object into the database's table TABLE
	 * @param el <code>T</code> object
	 */
	public void insert(T el){
		this.insert(el,false);
	}
	
	/**
	 * The SET list covers every field with a getter, including the key itself; values are quoted
	 * with single quotes doubled, e.g. O'Neil becomes 'O''Neil'.
	 */
	private String getUpdateSql(T el) throws Throwable {
		Field pKeyF = el.getClass().getField("PRIMARY_KEY");
		if(pKeyF==null){
			throw new NoSuchFieldError("No PRIMARY_KEY field in "+el.getClass()+
						". use execute(\"UPDATE .... WHERE\") instead");
		}else{
			String fName = (String)pKeyF.get(null) ;
			String mName="get"+Utils.capitalize(fName);
			Method getPkMethod = el.getClass().getMethod(mName, (Class<?>[])null);
			if(getPkMethod==null){
				throw new Throwable("No Primary Key Value: No "+"get"+mName+"() in "+el.getClass());
			}else{
				Object pkVal = getPkMethod.invoke(el, (Object[])null); 
				if(pkVal==null){
					throw new NullPointerException("Primary Key Value must not be null");
				}
				String updateFields="";
				
				Field[] fields = el.getClass().getDeclaredFields();
				for(int i=0; i< fields.length ;i++){
					Field f = fields[i];
					String _fName = f.getName();
					String _mName = "get"+Utils.capitalize(_fName);
					if(com.lorlezo.core.reflection.Field.isLogicalBoolean(f)){
						_mName="is"+Utils.capitalize(_fName);
					}
					try {
						Method get = el.getClass().getMethod(_mName, (Class<?>[])null);
						if(get!=null){
							Object val = get.invoke(el, (Object[])null);
							String fVal = String.valueOf(val).replace("'", "''");
							// dates go out in DATE_FORMAT, as getInsertSql writes them
							if(val!=null && com.lorlezo.core.reflection.Field.isDate(f)){
								fVal = Utils.format((Date)val, DATE_FORMAT);
							}
							// a null value goes out as SQL null, as getInsertSql writes it
							updateFields+=_fName+"="+(val==null ? "null" : "'"+fVal+"'")+",";
						}
					}catch(Exception ignore){
						
					}
				}

				// Drops the trailing comma of the SET list; an object with no getters makes
				// lastIndexOf return -1 and substring throw.
				updateFields=updateFields.substring(0, updateFields.lastIndexOf(","));
				
				String sql="UPDATE "+this.tableName+" SET " + updateFields +
					" WHERE "+fName+"='"+String.valueOf(pkVal).replace("'", "''")+"'";
				if(log.isDebugEnabled()){
					log.debug("SQL: "+sql);
				}
				return sql;
			}
		}	
	}
	/**
	 * update the <code>T</code> object with the database's table TABLE
	 * @param el
	 * @param transactional if true use transaction otherwise, does not use.
	 * @throws Throwable
	 */
	public void update(T el,boolean transactional) throws Throwable {
		String sql = getUpdateSql(el);
		this.execute(sql,transactional);
	}
	/**
	 * update the <code>T</code> object with the database's table TABLE with SQLiteTransactionListener
	 * @param el
	 * @param transactionListener the SQLiteTransactionListener object
	 * @throws Throwable
	 */
	public void update(T el,SQLiteTransactionListener transactionListener) throws Throwable {
		String sql = getUpdateSql(el);
		this.execute(sql,transactionListener);
	}
	/**
	 * update the <code>T</code> object with the database's table TABLE
	 * @param el
	 * @throws Throwable
	 */
	public void update(T el) throws Throwable {
		this.update(el,false);
	}
	
	private String getDeleteSql(T el) throws Throwable{
		try{
			Field pKeyF = el.getClass().getField("PRIMARY_KEY");
			if(pKeyF==null){
				throw new NoSuchFieldError("No PRIMARY_KEY field in "+el.getClass()+
							". use execute(\"DELETE FROM ....\") instead");
			}else{
				String fName = (String)pKeyF.get(null) ;
				String mName="get"+Utils.capitalize(fName);
				Method getPkMethod = el.getClass().getMethod(mName, (Class<?>[])null);
				if(getPkMethod==null){
					throw new Throwable("No Primary Key Value: No "+"get"+mName+"() in "+el.getClass());
				}else{
					Object pkVal = getPkMethod.invoke(el, (Object[])null); 
					if(pkVal==null){
						throw new NullPointerException("Primary Key Value must not be null");
					}
					
					String sql="DELETE FROM "+this.tableName+
						" WHERE "+fName+"='"+String.valueOf(pkVal).replace("'", "''")+"'";
					if(log.isDebugEnabled()){
						log.debug("SQL: "+sql);
					}
					return sql;
				}
			}
		}catch (Exception e){
			throw new Throwable("No PRIMARY_KEY field in "+el.getClass()+
				". use execute(\"DELETE FROM ....\") instead",e);
		} 
	}
	
	/**
	 * delete the <code>T</code> object from the database
	 * @param el
	 * @return always 1
	 * @throws Throwable
	 */
	public int delete(T el) throws Throwable{
		return this.delete(el,false);
	}
	/**
	 * delete the <code>T</code> object from the database
	 * @param el
	 * @param transactional if true use transaction otherwise, does not use.
	 * @return always 1
	 * @throws Throwable
	 */
	public int delete(T el,boolean transactional) throws Throwable{
		String sql = getDeleteSql(el);
		this.execute(sql,transactional);
		// The result is 1 however many rows the statement matched.
		return 1;
	}
	/**
	 * delete the <code>T</code> object from the database with SQLiteTransactionListener
	 * @param el
	 * @param transactionListener the SQLiteTransactionListener object
	 * @return always 1
	 * @throws Throwable
	 */
	public int delete(T el,SQLiteTransactionListener transactionListener) throws Throwable{
		String sql = getDeleteSql(el);
		this.execute(sql,transactionListener);
		return 1;
	}
	
	public void createDatabase(int mode){
		SQLiteDatabase db=null;
		switch (mode){
		case CREATE_FORCE:
			// Any old database is deleted, then a new one is created.
			context.deleteDatabase(dbName);
			db=context.openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY, null);
			break;
		// SQLiteDatabase.CREATE_IF_NECESSARY is accepted as a synonym for CREATE_IF_NOT_EXIST; any
		// other mode does nothing.
		case SQLiteDatabase.CREATE_IF_NECESSARY:
		case CREATE_IF_NOT_EXIST:
			if(!exists()){
				db=context.openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY, null);
			}
			break;
		default:
			break;
		}
		// The handle is opened only to create the file and is closed at once.
		if(db!=null)db.close();
		
	}
	/**
	 * True only when dbName appears among the files reported by Context.databaseList().
	 */
	public boolean exists(){
		String[] dbList = context.databaseList();
		if(dbList!=null && dbList.length >= 1)
		{
			for(int i=0; i< dbList.length; i++){
				if(dbList[i].equals(dbName)){
					return true;
				}
			}
		}else{
			return false;
		}
		return false;
	}
}
