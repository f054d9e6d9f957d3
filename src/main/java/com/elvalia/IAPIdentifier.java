/*
 * Maps in-game product identifiers to a display name, description, price and pay code by position
 * in four parallel arrays. Each lookup scans identifiersInGame for the first exact match and uses
 * that index to read the matching array. Every array must therefore keep the same order and
 * length, which is 21 entries now. An unmatched identifier, including null, yields an empty
 * string. The price getters derive both yuan and cent strings from the same whole-yuan text.
 */
package com.elvalia;

import android.util.Log;

public class IAPIdentifier {
	// 该商品在app中的id，游戏内部识别和交互
	public String[] identifiersInGame = {
			"com.elvalia.HungrySharkEvolution.coins1", 
			"com.elvalia.HungrySharkEvolution.coins2",
			"com.elvalia.HungrySharkEvolution.coins3", 
			"com.elvalia.HungrySharkEvolution.coins4", 
			"com.elvalia.HungrySharkEvolution.coins5",
			"com.elvalia.HungrySharkEvolution.coins6",
			"com.elvalia.HungrySharkEvolution.coins7", 
			"com.elvalia.HungrySharkEvolution.gems1", 
			"com.elvalia.HungrySharkEvolution.gems2", 
			"com.elvalia.HungrySharkEvolution.gems3",
			"com.elvalia.HungrySharkEvolution.gems4", 
			"com.elvalia.HungrySharkEvolution.gems5", 
			"com.elvalia.HungrySharkEvolution.gems6", 
			"com.elvalia.HungrySharkEvolution.gems7", 
			"com.elvalia.HungrySharkEvolution.expand1", 
			"com.elvalia.HungrySharkEvolution.expand2", 
			"com.elvalia.HungrySharkEvolution.expand3", 
			"com.elvalia.HungrySharkEvolution.expand4", 
			"com.elvalia.HungrySharkEvolution.expand5", 
			"com.elvalia.HungrySharkEvolution.expand6", 
			"com.elvalia.HungrySharkEvolution.expand7"
			};
	// itemName 与 itemDes 内容相同
	public String[] itemNames = { 
			"购买400金币", 
			"购买1500金币", 
			"购买2400金币", 
			"购买3000金币",
			"购买4500金币", 
			"购买8000金币", 
			"购买12000金币", 
			"购买4宝石", 
			"购买15宝石", 
			"购买24宝石",
			"购买30宝石", 
			"购买45宝石", 
			"购买80宝石", 
			"购买120宝石", 
			"解锁鲨鱼-狂热礼包", 
			"解锁鲨鱼-无敌礼包",
			"15元超值道具礼包", 
			"20元超值道具礼包", 
			"礁鲨一键技能满级", 
			"灰鲭鲨一键技能满级", 
			"锤头鲨一键技能满级" };
	public String[] itemDes = { 
			"购买400金币", 
			"购买1500金币", 
			"购买2400金币", 
			"购买3000金币",
			"购买4500金币", 
			"购买8000金币", 
			"购买12000金币", 
			"购买4宝石", 
			"购买15宝石", 
			"购买24宝石",
			"购买30宝石", 
			"购买45宝石", 
			"购买80宝石", 
			"购买120宝石", 
			"解锁鲨鱼-狂热礼包", 
			"解锁鲨鱼-无敌礼包",
			"15元超值道具礼包", 
			"20元超值道具礼包", 
			"礁鲨一键技能满级", 
			"灰鲭鲨一键技能满级", 
			"锤头鲨一键技能满级" };
	/**
	 * Whole-yuan amounts as text. getItemPrice and getItemPriceCent append to these, so they must
	 * stay integers without decimals for the cent form to be right.
	 */
	public String[] itemPrices = { 
			"2", 
			"6", 
			"8", 
			"10", 
			"15", 
			"20", 
			"30", 
			"2", 
			"6", 
			"8", 
			"10", 
			"15", 
			"20", 
			"30", 
			"15", 
			"30", 
			"15", 
			"20", 
			"5", 
			"12", 
			"20" };
	// 是在奥帕板块中的商品识别id
	public String[] identifiersBrasaria = { 
			"1", 
			"2", 
			"3", 
			"4", 
			"5", 
			"6", 
			"7", 
			"8", 
			"9",
			"10", 
			"11", 
			"12", 
			"13", 
			"14", 
			"15", 
			"16", 
			"17", 
			"18", 
			"19", 
			"20", 
			"21" };

	public IAPIdentifier() {

	}
	
	//根据app内部identifier找名字
	public String getItemName(String identifier){
		// -1 marks no match, and in that case the empty default is returned unchanged.
		int index = -1;
		String value = "";
		// Linear scan where the first equal identifier wins. String.equals returns false for a
		// null argument, so null finds nothing.
		for (int i = 0; i<this.identifiersInGame.length; i++){
			if (this.identifiersInGame[i].equals(identifier)){
				index = i;
				break;
			}
		}
		if (index != -1)
		{
			value = this.itemNames[index];
		}
		return value;
	}
	
	/**
	 * Same scan as getItemName, but it reads itemDes instead.
	 */
	public String getItemDes(String identifier){
		int index = -1;
		String value = "";
		for (int i = 0; i<this.identifiersInGame.length; i++){
			if (this.identifiersInGame[i].equals(identifier)){
				index = i;
				break;
			}
		}
		if (index != -1)
		{
			value = this.itemDes[index];
		}
		return value;
	}
	
	public String getItemPrice(String identifier){
		int index = -1;
		String value = "";
		for (int i = 0; i<this.identifiersInGame.length; i++){
			if (this.identifiersInGame[i].equals(identifier)){
				index = i;
				break;
			}
		}
		if (index != -1)
		{
			// Example: coins5 is at index 4 with price "15", which gives "15元".
			value = this.itemPrices[index] + "元";
		}
		return value;
	}
	
	public String getItemPriceCent(String identifier){
		int index = -1;
		String value = "";
		for (int i = 0; i<this.identifiersInGame.length; i++){
			if (this.identifiersInGame[i].equals(identifier)){
				index = i;
				break;
			}
		}
		if (index != -1)
		{
			// Cents come from appending two zeros to the yuan text: "15" becomes "1500", which is
			// 15 × 100.
			value = this.itemPrices[index] + "00";
		}
		return value;
	}
	
	/**
	 * Returns the Brasaria-side code at the same index; for example, gems1 at index 7 gives "8".
	 * doPay passes this value as the SDK pay code.
	 */
	public String getItemPayCode(String identifier){
		int index = -1;
		String value = "";
		for (int i = 0; i<this.identifiersInGame.length; i++){
			if (this.identifiersInGame[i].equals(identifier)){
				index = i;
				break;
			}
		}
		if (index != -1 && this.identifiersBrasaria != null)
		{
			value = this.identifiersBrasaria[index];
		}
		else {
			// Logged on a miss. The empty default is still returned, so the caller always receives
			// a non-null string.
			Log.d("HSE", "没有找到paycode. " + "index = " + index + "; paycodes 为" + (this.identifiersBrasaria == null ? "空" : this.identifiersBrasaria.toString()));
		}
		return value;
	}
}
