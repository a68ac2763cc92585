/*
 * Walks a result set one row ahead so each step can tell whether the current row is followed by a
 * different group. next keeps the current row and a copied look-ahead row last, with group keys
 * built by concatenating the handler's values for the first entry of each groupss row; isNewGroup
 * is true when the current and look-ahead keys differ. getValue reads from current, or from last
 * while the look-ahead key is being built. In paging mode a hook places reportRownum against begin
 * and end, which isReview and isEndRow use.
 */
package com.ec.report.core.engine.area;

import com.ec.core.util.StringUtil;
import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.dataset.DataResultSet;

public class Group{
	int reportRownum;
	int pageRownum;
	int rowPoint;
	int beginrownum;
	int pageSize;
	int begin,end,pagenum;
	int rows=0;
	Integer headerSize=null;
	DataResultSet drs,current=null,last;
	String[][] groupss;
	StringBuffer currentGroupValue=new StringBuffer(),lastGroupValue=new StringBuffer();
	/**
	 * 是否处于开始指针0,否则1
	 */
	int startstate=0;
	boolean rowBeforeState=true,isNewGroup,ispage;
	Hook<Integer,int[]> rowProcessContral;
	public Group(DataResultSet drs,String[][] groupss,boolean ispage){
		this.drs=drs;
		this.groupss=groupss;
		this.ispage=ispage;
		this.rowProcessContral=rowProcessContral(ispage);
	}
	
	public void getGroupValues(StringBuffer sb,FormulaItemHandler fih){
		sb.delete(0, sb.length());
		for(int i=0;groupss!=null&&i<groupss.length;i++){
			sb.append(fih.getValue(groupss[i][0]));
		}
	}
	/**
	 * 调用next()命令之后 当前组生效 
	 */
	private void checkGroup(){
		this.isNewGroup= !StringUtil.equals(currentGroupValue.toString(), lastGroupValue.toString());
	}
	/***
	 * 解决数据指针 问题 ,指针移动 前后指针一样等合并问题等
	 * @return
	 */
	public boolean next(FormulaItemHandler fih){
		boolean b;
		// Example with group keys A, A, B: the first call reads rows one and two, keys equal,
		// isNewGroup false; the second shifts to row two and reads B, so true; the third has no
		// look-ahead, empties the last key and reports true; the fourth returns false.
		if(startstate==0){
			b=drs.next();
			if(b){
				current=drs.copy();
				getGroupValues(currentGroupValue, fih);
				if(drs.next()){
					last=drs.copy();
					rowBeforeState=false;
					getGroupValues(lastGroupValue, fih);
					rowBeforeState=true;
				}else{
					last=null;
					// Dropping drs when only one row exists is what the drs!=null check in later
					// calls relies on.
					drs=null;
				}
				startstate=1;
				checkGroup();
			}
		}else{
			current = last;
			if(drs!=null&&drs.next()){
				last=drs.copy();
				currentGroupValue.delete(0,currentGroupValue.length());
				currentGroupValue.append(lastGroupValue);
				rowBeforeState=false;
				getGroupValues(lastGroupValue, fih);
				rowBeforeState=true;
			}else{
				currentGroupValue.delete(0,currentGroupValue.length());
				currentGroupValue.append(lastGroupValue);
				lastGroupValue.delete(0, lastGroupValue.length());
				last=null;
			}
			checkGroup();
			if(current!=null){
				b=true;
			}else{ 
				b=false;
			}
		}
		return b;
	}
	
	public boolean isReview(){
		if (doCheck()==2) {
			return true;
		} else {
			return false;
		}
	}
	public ReportValue getValue(String key,byte type){
		// Without a row to read, an empty type-0 value is returned instead of null.
		ReportValue rv=new ReportValue((byte)0,"");
		DataResultSet ds= rowBeforeState?current:last;
		if(ds!=null){
			rv=ds.getValue(key, type);
		}
		return rv;
	}
	
	public boolean isNewGroup() {
		return this.isNewGroup;
	}
	
	/**
	 * 合并begin <br>
	 * 判断是否处于开始指针
	 * @return
	 */
	public boolean isBeginRow() {
		if(this.startstate==1){
			return true;
		}
		return false;
	}

	/**
	 * 合并结束判断
	 * @return
	 */
	public boolean isEndRow() {
		// The end is reached when no look-ahead row remains, or in paging mode once doCheck
		// reports 3.
		if(last!=null&&(!ispage||doCheck()!=3)){
			return false;
		}else{
			return true;
		}
	}

	public int doCheck(){
		return rowProcessContral.process(null);
	}

	
	private Hook<Integer,int[]> rowProcessContral(boolean ispage){
		Hook<Integer,int[]> hookRow=null;
		if(ispage){
			hookRow=new Hook<Integer,int[]>(){
				// Returns 1 before begin, 3 after end and 2 within; the non-paging hook always
				// returns 2, so isReview is then always true.
				public Integer process(int[] obj) {
				 		//填充到空行,表示到达或者返回 end
					  if(reportRownum<begin){
						  return 1;
					  }else{
						  if(reportRownum>end){
							return 3;
						 }else{
							return 2; 
						 }
					  }
				}};
		}else{
			hookRow=new Hook<Integer,int[]>(){
				public Integer process(int[] obj) {
				 		return 2;
				}
			}; 
		}
		return hookRow;
	}
	public static void main(String[] args) {
		
	   String   str = "0000AB";   
	   Integer    in = Integer.valueOf(str,16);   
	     
	   String   st = Integer.toHexString(in).toUpperCase();
	   st = String.format("%5s", st);
	   st = st.replaceAll(" ", "0");
	   
	   
	}
}
